/*
 * Shows one tutorial page as an image. getFragment stores the page number in the arguments, and
 * onCreateView inflates the layout and binds tutorialImage. onViewCreated reads the number back
 * and has Picasso load the drawable at that index of a static list.
 */
package whisper.toboche.pl.whisper.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import whisper.toboche.pl.whisper.R;

public class TutorialItemFragment extends Fragment {


    private static List<Integer> imageIds = new ArrayList<>();

    @InjectView(R.id.tutorialImage)
    ImageView tutorialImage;

    static {
        // Insertion order maps pages to images: page 0 shows tutorial_1 and page 2 shows
        // tutorial_3.
        imageIds.add(R.drawable.tutorial_1);
        imageIds.add(R.drawable.tutorial_2);
        imageIds.add(R.drawable.tutorial_3);
    }

    public static final String PAGE_NUMBER = "pageNumber";

    private int pageNumber;

    public static TutorialItemFragment getFragment(int pageNumber) {
        Bundle args = new Bundle();
        // The number is kept in the arguments so that a fragment the system re-creates still knows
        // its page.
        args.putInt(PAGE_NUMBER, pageNumber);
        TutorialItemFragment tutorialItemFragment = new TutorialItemFragment();
        tutorialItemFragment.setArguments(args);
        return tutorialItemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_tutorial, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageNumber = getArguments().getInt(PAGE_NUMBER);
        // A page number outside 0 to 2 throws IndexOutOfBoundsException here.
        Picasso.with(getActivity()).load(imageIds.get(pageNumber)).into(tutorialImage);

    }
}
