/*
 * Shows the second joint-check page: three text views filled from HTML string resources and four
 * images, each fetched after layout by its own loader, JointImageLoader4 to JointImageLoader7. The
 * page keeps no state and sets no arguments. Both constructors therefore give the same page, and
 * re-creation through the no-argument constructor loses nothing.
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

public final class JointGuidePageTwo extends Fragment {
    public JointGuidePageTwo() {
        // The system re-creates the page with this constructor.
    }

    /**
     * Behaves exactly like the no-argument constructor.
     */
    public JointGuidePageTwo(boolean catImages) {
        // The flag is not used.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_joint2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        TextView t2_1 = view.findViewById(R.id.t2_1);
        TextView t2_2 = view.findViewById(R.id.t2_2);
        TextView t2_3 = view.findViewById(R.id.t2_3);

        // The flags overload of Html.fromHtml needs API 24; older versions parse with the
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t2_1.setText(Html.fromHtml(getResources().getString(R.string.guide_joint_13), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            HtmlStrings.setHtmlText(getResources(), R.string.guide_joint_15, Html.FROM_HTML_MODE_LEGACY, t2_2, TextView.BufferType.SPANNABLE);
            HtmlStrings.setHtmlText(getResources(), R.string.guide_joint_17, Html.FROM_HTML_MODE_LEGACY, t2_3, TextView.BufferType.SPANNABLE);
        } else {
            t2_1.setText(Html.fromHtml(getResources().getString(R.string.guide_joint_13)));
            t2_2.setText(Html.fromHtml(getResources().getString(R.string.guide_joint_15)));
            t2_3.setText(Html.fromHtml(getResources().getString(R.string.guide_joint_17)));
        }

        // findViewById returns null if an id is missing from fragment_joint2, and the listener
        // calls below would then throw.
        final ImageView img1 = view.findViewById(R.id.joint2_img1);
        final ImageView img2 = view.findViewById(R.id.joint2_img2);
        final ImageView img3 = view.findViewById(R.id.joint2_img3);
        final ImageView img4 = view.findViewById(R.id.joint2_img4);

        // Each loader removes itself after the first layout, reads the view's width and loads one
        // fixed image into the view.
        img1.getViewTreeObserver().addOnGlobalLayoutListener(new JointImageLoader4(img1));
        img2.getViewTreeObserver().addOnGlobalLayoutListener(new JointImageLoader5(img2));
        img3.getViewTreeObserver().addOnGlobalLayoutListener(new JointImageLoader6(img3));
        img4.getViewTreeObserver().addOnGlobalLayoutListener(new JointImageLoader7(img4));
    }
}
