/*
 * Shows the first skin-check page. It inflates its layout, fills two text views from HTML string
 * resources and attaches SkinImageLoader1 and SkinImageLoader2 to the two image views. No state is
 * kept and no arguments are set, so either constructor gives the same page, including after the
 * system re-creates it.
 */
package app.guide;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.util.HtmlStrings;
import com.cyvizo.pet.R;

public final class SkinGuidePageOne extends Fragment {
    public SkinGuidePageOne() {
        // The system re-creates the page with this constructor.
    }

    /**
     * Acts exactly as the no-argument constructor.
     */
    public SkinGuidePageOne(boolean catImages) {
        // The flag is not used.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_skin1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        TextView t1_1 = view.findViewById(R.id.t1_1);
        TextView t1_2 = view.findViewById(R.id.t1_2);

        final ImageView img1 = view.findViewById(R.id.skin1_img1);
        final ImageView img2 = view.findViewById(R.id.skin1_img2);

        // Html.fromHtml takes a mode flag only from API 24, so earlier devices use the older
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t1_1.setText(Html.fromHtml(getResources().getString(R.string.guide_skin_4), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            HtmlStrings.setHtmlText(getResources(), R.string.guide_skin_6, Html.FROM_HTML_MODE_LEGACY, t1_2, TextView.BufferType.SPANNABLE);
        } else {
            t1_1.setText(Html.fromHtml(getResources().getString(R.string.guide_skin_4)));
            t1_2.setText(Html.fromHtml(getResources().getString(R.string.guide_skin_6)));
        }

        // The loaders wait for layout, so each view's width is known when its image request is
        // built.
        img1.getViewTreeObserver().addOnGlobalLayoutListener(new SkinImageLoader1(img1));
        img2.getViewTreeObserver().addOnGlobalLayoutListener(new SkinImageLoader2(img2));
    }
}
