/*
 * Hosts a ViewPager with one WhispersFragment page per WhispersPage constant. Each page is titled
 * with the constant's name and sorted by its orderType. Pages are child fragments, and their
 * number, order and titles all follow the enum's declaration order, so adding a constant adds a
 * tab.
 */
package whisper.toboche.pl.whisper.fragments.whisper.showing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import whisper.toboche.pl.whisper.R;
import whisper.toboche.pl.whisper.communication.WhisperService;

public class WhispersPagedListsFragment extends Fragment {

    private PagerTitleStrip whisperListPagerTabStrip;
    private ViewPager whisperListPager;
    /**
     * Each constant pairs a tab title with the sort key that newFragment passes on to
     * WhispersFragment.
     */
    public enum WhispersPage {
        LATEST("najnowsze", WhisperService.SORT_BY_DATE_CREATED), POPULAR("lubiane", WhisperService.SORT_BY_POPULAR),
        COMMENTS("komentowane", WhisperService.SORT_BY_COMMENTS);

        String name;
        String orderType;

        WhispersPage(String name, String orderType) {
            this.name = name;
            this.orderType = orderType;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_whispers_paged_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        whisperListPager = (ViewPager) view.findViewById(R.id.whisperListPager);
        whisperListPagerTabStrip = (PagerTitleStrip) view
                .findViewById(R.id.whisperListPagerTabStrip);
        // FragmentPagerAdapter calls getItem only when the child fragment manager holds no
        // fragment for that position. Positions map straight to values() indexes.
        whisperListPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return WhispersFragment.newFragment(WhispersPage.values()[i]);
            }

            @Override
            public int getCount() {
                return WhispersPage.values().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return WhispersPage.values()[position].name;
            }

        });
    }
    
}
