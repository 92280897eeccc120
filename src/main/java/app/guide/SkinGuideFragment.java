/*
 * Skin-check guide page: inflates fragment_skin2, fills three text views from HTML string
 * resources, and hooks six image views to loaders that run after layout. The text is set in
 * onViewCreated, so it is set again each time the view is rebuilt.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvizo.pet.R;

import app.util.HtmlStrings;

public final class SkinGuideFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView t2_1 = view.findViewById(R.id.t2_1);
        TextView t2_2 = view.findViewById(R.id.t2_2);
        TextView t2_3 = view.findViewById(R.id.t2_3);
        // The two-argument fromHtml exists only from API 24; older devices take the one-argument
        // form, so both branches show the same three strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t2_1.setText(Html.fromHtml(getResources().getString(R.string.guide_skin_12), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            // Same effect as the line above, done through the HtmlStrings helper. It calls the
            // two-argument fromHtml, so it must stay inside this API check.
            HtmlStrings.setHtmlText(getResources(), R.string.guide_skin_14, Html.FROM_HTML_MODE_LEGACY, t2_2, TextView.BufferType.SPANNABLE);
            HtmlStrings.setHtmlText(getResources(), R.string.guide_skin_16, Html.FROM_HTML_MODE_LEGACY, t2_3, TextView.BufferType.SPANNABLE);
        } else {
            t2_1.setText(Html.fromHtml(getResources().getString(R.string.guide_skin_12)));
            t2_2.setText(Html.fromHtml(getResources().getString(R.string.guide_skin_14)));
            t2_3.setText(Html.fromHtml(getResources().getString(R.string.guide_skin_16)));
        }
        // All six views must exist in fragment_skin2; otherwise findViewById returns null and the
        // registration below would throw.
        ImageView imageView4 = view.findViewById(R.id.skin_guide4);
        ImageView imageView5 = view.findViewById(R.id.skin_guide5);
        ImageView imageView6 = view.findViewById(R.id.skin_guide6);
        ImageView imageView7 = view.findViewById(R.id.skin_guide7);
        ImageView imageView8 = view.findViewById(R.id.skin_guide8);
        ImageView imageView9 = view.findViewById(R.id.skin_guide9);

        // Each listener is built with only its view and registered before layout, so it runs after
        // the view has been measured and sized.
        imageView4.getViewTreeObserver().addOnGlobalLayoutListener(new SkinImageLoader4(imageView4));
        imageView5.getViewTreeObserver().addOnGlobalLayoutListener(new SkinImageLoader5(imageView5));
        imageView6.getViewTreeObserver().addOnGlobalLayoutListener(new SkinImageLoader6(imageView6));
        imageView7.getViewTreeObserver().addOnGlobalLayoutListener(new SkinImageLoader7(imageView7));
        imageView8.getViewTreeObserver().addOnGlobalLayoutListener(new SkinImageLoader8(imageView8));
        imageView9.getViewTreeObserver().addOnGlobalLayoutListener(new SkinImageLoader9(imageView9));
    }
}
