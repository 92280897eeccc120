/*
 * First page of the tooth-check guide: the pet type travels in fragment arguments, onCreate copies
 * it into fields, and onViewCreated uses it to pick dog or cat pictures for two image views while
 * filling two text views from HTML strings. Each image loads from a layout listener, so it is
 * sized to the view it fills.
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

public final class ToothOneFragment extends Fragment {

    /**
     * Both fields are refilled from the arguments in onCreate, so values set directly on them
     * before that are overwritten.
     */
    public String petType;
    public boolean is_cat;

    public ToothOneFragment() {
        // The system re-creates the page with this constructor and the arguments it kept.
    }

    /**
     * Keeps its arguments in a Bundle too, so a page the system re-creates has them back.
     */
    public ToothOneFragment(String petType, boolean is_cat) {
        this.petType = petType;
        this.is_cat = is_cat;
        Bundle arguments = new Bundle();
        arguments.putString("petType", petType);
        arguments.putBoolean("is_cat", is_cat);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no Bundle was set, so this page needs the two-argument
        // constructor or arguments set by hand.
        petType = requireArguments().getString("petType");
        is_cat = requireArguments().getBoolean("is_cat");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tooth1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView t1_1 = view.findViewById(R.id.t1_1);
        TextView t1_2 = view.findViewById(R.id.t1_2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t1_1.setText(Html.fromHtml(getResources().getString(R.string.guide_tooth_4), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            HtmlStrings.setHtmlText(getResources(), R.string.guide_tooth_6, Html.FROM_HTML_MODE_LEGACY, t1_2, TextView.BufferType.SPANNABLE);
        } else {
            t1_1.setText(Html.fromHtml(getResources().getString(R.string.guide_tooth_4)));
            t1_2.setText(Html.fromHtml(getResources().getString(R.string.guide_tooth_6)));
        }
        ImageView imageView1 = view.findViewById(R.id.tooth1_img1);
        ImageView imageView2 = view.findViewById(R.id.tooth1_img2);

        String imageUrl1;
        String imageUrl2;
        // Both arms of the conditional make the same test, so only petType decides: null or
        // exactly "DOG" picks the plain images, and any other value, including "dog" or "CAT",
        // picks the _cat images.
        if (is_cat ? (petType == null || petType.equals("DOG")) : (petType == null || petType.equals("DOG"))) {
            imageUrl1 = "https://media.guide-host.example/resource/images/check_guide/tooth_01.png";
            imageUrl2 = "https://media.guide-host.example/resource/images/check_guide/tooth_02.png";
        } else {
            imageUrl1 = "https://media.guide-host.example/resource/images/check_guide/tooth_01_cat.png";
            imageUrl2 = "https://media.guide-host.example/resource/images/check_guide/tooth_02_cat.png";
        }
        // Registered now, the listeners run after the views are laid out, so they can read their
        // real sizes.
        imageView1.getViewTreeObserver().addOnGlobalLayoutListener(new ToothOneImageLoader(imageView1, imageUrl1));
        imageView2.getViewTreeObserver().addOnGlobalLayoutListener(new ToothOneSecondImageLoader(imageView2, imageUrl2));
    }
}
