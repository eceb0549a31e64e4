/*
 * Opens MainActivity with no active network, calls its show methods with different flags, and
 * reads which fragment sits in layoutFragmentHolder once the main looper has run. All cases in a
 * test share one activity, so onResume is called between cases. The last test shows that an end
 * screen already on screen is kept when asked for again, which could otherwise hide the next
 * result. isVoted is read by reflection to tell the voted end screen from the not-eligible one.
 */
package com.norbeto.android.hirustar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.model.Record;
import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.voting.NowVotingFragment;
import com.norbeto.android.hirustar.voting.OnBoardingFragment;
import com.norbeto.android.hirustar.voting.VotingEndFragment;
import com.norbeto.android.hirustar.voting.VotingWaitFragment;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity's choice of screen for each combination of the event's flags, offline so that no
 * server answer changes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenChoiceTest {

    private MainActivity main;
    private final Record candidate = new Record();

    @Before
    public void setUp() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Robolectric's ConnectivityManager report no connection; it
        // is set before setupActivity so the activity starts offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        main = Robolectric.setupActivity(MainActivity.class);
        candidate.setId("c1");
    }

    private Fragment shown() {
        // Fragment transactions run on the main looper, so it is idled first; without this the
        // lookup could still find the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentHolder);
    }

    private boolean isVoted(Fragment end) throws Exception {
        // Reads the private field by reflection; if the field is renamed, getDeclaredField throws
        // NoSuchFieldException and the test fails.
        Field field = VotingEndFragment.class.getDeclaredField("isVoted");
        field.setAccessible(true);
        return field.getBoolean(end);
    }

    @Test
    public void onboardingNeedsEligibilityAndGoesToTheWaitOnceCheckedIn() throws Exception {
        main.showOnBoardingFragment("e1", true, false, candidate);
        Fragment onBoarding = shown();
        assertTrue(onBoarding instanceof OnBoardingFragment);
        // The same call again must keep the same instance rather than replace it.
        main.showOnBoardingFragment("e1", true, false, candidate);
        assertSame(onBoarding, shown());

        main.showOnBoardingFragment("e1", true, true, candidate);
        assertTrue(shown() instanceof VotingWaitFragment);

        // With the second flag false the end screen shows, marked as not voted.
        main.showOnBoardingFragment("e1", false, false, candidate);
        assertTrue(shown() instanceof VotingEndFragment);
        assertEquals(false, isVoted(shown()));
    }

    @Test
    public void votingNeedsACheckInAndNoEarlierVote() throws Exception {
        main.showNowVotingFragment("e1", true, true, false, candidate);
        assertTrue(shown() instanceof NowVotingFragment);

        main.onResume();
        main.showNowVotingFragment("e1", true, false, false, candidate);
        assertTrue(shown() instanceof VotingEndFragment);
        assertEquals(false, isVoted(shown()));

        main.onResume();
        // The stored id E1C1 is the event id e1 and the candidate id c1 joined and upper-cased, so
        // this pair counts as already voted.
        new AppPreferences(main).setVoteNoId("E1C1");
        main.showNowVotingFragment("e1", true, true, false, candidate);
        assertTrue(shown() instanceof VotingEndFragment);
        assertEquals(true, isVoted(shown()));
    }

    @Test
    public void theEndScreenStaysAndTheWaitNeedsBothFlags() throws Exception {
        // With the second flag false, the wait request ends on the end screen.
        main.showVotingWaitFragment(true, false);
        Fragment end = shown();
        assertTrue(end instanceof VotingEndFragment);
        main.showVotingEndFragment("e1", true, true, "c1");
        assertSame(end, shown());

        main.onResume();
        main.showVotingWaitFragment(true, true);
        assertTrue(shown() instanceof VotingWaitFragment);
    }
}
