/*
 * Drives RadioActivity under Robolectric, starting from a database reset and the Stubs setup with
 * PlayService made bindable. Each test builds a plain host activity, calls RadioActivity.start on
 * it and builds the screen from the intent that call fired. Each list is then waited on with
 * Idle.until and read through its laid-out row views. One test walks the country list, its search
 * box, the genre tab and the language tab. The other clears the active network and checks the
 * toast.
 */
package com.bridetor.radio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridetor.radio.activity.RadioActivity;
import com.flyco.tablayout.SegmentTabLayout;
import com.bridetor.radio.service.PlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.Stubs;
import testing.Idle;
import testing.Reset;

/**
 * The radio screen finds the directory's hosts, then lists its countries by name (those without
 * one dropped) and filters them, and its genres by station count.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioBrowseTest
{

    @Before
    public void setUp() throws ReflectiveOperationException
    {
        // Clearing the radio database first keeps rows saved by an earlier test out of the lists
        // counted here.
        Reset.radioDatabase();
        Stubs.setUp();
        // PlayService is registered before any activity is built, because each test starts the
        // radio screen only afterwards.
        Stubs.bindable(PlayService.class);
    }

    @After
    public void tearDown()
    {
        Stubs.tearDown();
    }

    /**
     * Reads the attached row views, not the adapter, so the result follows on-screen order and
     * leaves out any row not laid out yet; textId picks which text view of each row is read.
     */
    private static List<String> rows(RecyclerView list, int textId)
    {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    @Test
    public void countriesAreListedByNameAndFiltered()
    {
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Starting through RadioActivity.start and replaying the intent it fires gives the screen
        // the same intent the app itself would build.
        RadioActivity.start(host);
        final Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        final RadioActivity activity = Robolectric.buildActivity(RadioActivity.class, started).setup().get();
        final ViewPager pager = activity.findViewById(R.id.mainViewPager);
        // The main pager gets its adapter after setup returns, so the lists are looked up only
        // once it is set.
        Idle.until(() -> pager.getAdapter() != null);

        final RecyclerView countries = activity.findViewById(R.id.rvCountryList);
        // Waiting for the exact count, not just for any child, keeps the assertion from reading a
        // half-filled list.
        Idle.until(() -> countries.getAdapter() != null && countries.getChildCount() == 6);
        assertEquals(List.of("Brazil", "France", "Germany", "Japan", "United Kingdom", "United States"), rows(countries, R.id.tvName));

        ((EditText) ((android.view.View) countries.getParent()).findViewById(R.id.etSearchBox)).setText("united");
        // Lower-case "united" keeps both names that begin with "United", so the filter ignores
        // case.
        Idle.until(() -> countries.getChildCount() == 2);
        assertEquals(List.of("United Kingdom", "United States"), rows(countries, R.id.tvName));

        ((SegmentTabLayout) activity.findViewById(R.id.browseTabs)).setCurrentTab(1);
        ((ViewPager) activity.findViewById(R.id.browseTabViewPager)).setCurrentItem(1);
        // The genre list may not exist until its page is shown after the tab switch, so the check
        // guards against a null view before counting rows.
        Idle.until(() -> activity.findViewById(R.id.rvGenreList) != null
                && ((RecyclerView) activity.findViewById(R.id.rvGenreList)).getChildCount() > 0);
        // Only the first row is checked: the genre with the most stations comes first.
        assertEquals("pop", rows(activity.findViewById(R.id.rvGenreList), R.id.tvName).get(0));

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.browseTabs)).getChildAt(0)).getChildAt(2).performClick();
        // Here the third tab view of the SegmentTabLayout is clicked instead of setting the pager,
        // so the test also proves a tab click moves the pager to index 2.
        Idle.until(() -> activity.findViewById(R.id.rvLanguageList) != null
                && ((RecyclerView) activity.findViewById(R.id.rvLanguageList)).getChildCount() > 0);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.browseTabViewPager)).getCurrentItem());
        // Languages are listed alphabetically.
        assertEquals(List.of("albanian", "english", "french", "german", "japanese", "portuguese"),
                rows(activity.findViewById(R.id.rvLanguageList), R.id.tvName));
    }

    @Test
    public void withoutConnectionTheScreenSaysSo()
    {
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RadioActivity.start(host);
        final RadioActivity activity = Robolectric.buildActivity(RadioActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        final ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, showConnectionError is called directly and only the text of the
        // toast it raises is checked.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.showConnectionError();
        assertEquals(activity.getString(R.string.adm_radio_connection_required), ShadowToast.getTextOfLatestToast());
    }

}
