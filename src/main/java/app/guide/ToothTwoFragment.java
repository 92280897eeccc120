/*
 * Second page of the tooth-check guide: petType is passed through fragment arguments and read back
 * in onCreate. onViewCreated then fills two text views from HTML strings and chooses dog or cat
 * images for two image views, which load after layout.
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

public final class ToothTwoFragment extends Fragment {

    /**
     * Refilled from the arguments in onCreate, replacing anything assigned directly.
     */
    public String petType;

    public ToothTwoFragment() {
        // The system re-creates the page with this constructor and the arguments it kept.
    }

    /**
     * Keeps petType in a Bundle too, so a page the system re-creates has it back.
     */
    public ToothTwoFragment(String petType) {
        this.petType = petType;
        Bundle arguments = new Bundle();
        arguments.putString("petType", petType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments were set. A missing petType key yields null,
        // which later counts as a dog.
        petType = requireArguments().getString("petType");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tooth2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView t2_1 = view.findViewById(R.id.t2_1);
        TextView t2_2 = view.findViewById(R.id.t2_2);
        // The two-argument fromHtml needs API 24, so older devices get the one-argument form. The
        // HtmlStrings helper uses the two-argument form and must stay in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t2_1.setText(Html.fromHtml(getResources().getString(R.string.guide_tooth_14), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            HtmlStrings.setHtmlText(getResources(), R.string.guide_tooth_16, Html.FROM_HTML_MODE_LEGACY, t2_2, TextView.BufferType.SPANNABLE);
        } else {
            t2_1.setText(Html.fromHtml(getResources().getString(R.string.guide_tooth_14)));
            t2_2.setText(Html.fromHtml(getResources().getString(R.string.guide_tooth_16)));
        }

        ImageView imageView1 = view.findViewById(R.id.tooth2_img1);
        ImageView imageView2 = view.findViewById(R.id.tooth2_img2);

        String imageUrl1;
        String imageUrl2;
        // Matching is exact and case-sensitive: null or "DOG" gives tooth_04 and tooth_05, while
        // "CAT" or "dog" gives the _cat versions.
        if (petType == null || petType.equals("DOG")) {
            imageUrl1 = "https://media.guide-host.example/resource/images/check_guide/tooth_04.png";
            imageUrl2 = "https://media.guide-host.example/resource/images/check_guide/tooth_05.png";
        } else {
            imageUrl1 = "https://media.guide-host.example/resource/images/check_guide/tooth_04_cat.png";
            imageUrl2 = "https://media.guide-host.example/resource/images/check_guide/tooth_05_cat.png";
        }
        // Each listener removes itself on first layout and loads its URL at the view's measured
        // size.
        imageView1.getViewTreeObserver().addOnGlobalLayoutListener(new ToothTwoImageLoader(imageView1, imageUrl1));
        imageView2.getViewTreeObserver().addOnGlobalLayoutListener(new ToothTwoSecondImageLoader(imageView2, imageUrl2));
    }
}
