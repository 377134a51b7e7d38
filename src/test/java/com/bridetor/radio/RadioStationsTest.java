/*
 * Drives the country-to-station flow of the radio app under Robolectric. setUp builds
 * RadioActivity from its own start intent and keeps the PlayService instance the Stubs helper
 * hands back. germany() opens Germany's station list. play() clicks a row and delivers the
 * resulting service start to that instance by hand. The tests then check search, the player bar,
 * the favourite heart against the favourites page, EventBus buffering events and the recent page.
 * The class itself subscribes to EventBus and registers only around the play whose events it
 * collects.
 */
package com.bridetor.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.radio.event.RadioBufferEvent;

import com.bridetor.radio.activity.RadioActivity;
import com.bridetor.radio.activity.StationListActivity;
import com.bridetor.radio.service.PlayService;
import com.bridetor.radio.ui.favorite.FavoriteStationsFragment;
import com.bridetor.radio.ui.recent.RecentStationsFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubs.Stubs;
import testing.Idle;
import testing.Reset;

/** A country's stations are listed and filtered, one plays through the play service, and the heart and the tabs follow. */
@RunWith(RobolectricTestRunner.class)
public class RadioStationsTest
{

    /**
     * The service object returned by Stubs.bindable; play() feeds it start intents and tearDown
     * destroys it.
     */
    private PlayService playService;

    private RadioActivity radio;

    @Before
    public void setUp() throws ReflectiveOperationException
    {
        Reset.radioDatabase();
        Stubs.setUp();
        playService = Stubs.bindable(PlayService.class);
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RadioActivity.start(host);
        radio = Robolectric.buildActivity(RadioActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        // The tests read pages of the main pager, so setup waits until that pager has its adapter.
        Idle.until(() -> ((ViewPager) radio.findViewById(R.id.mainViewPager)).getAdapter() != null);
    }

    @After
    public void tearDown()
    {
        // Sticky events outlive a test on the default EventBus, so they are cleared to keep them
        // from reaching the next test.
        playService.onDestroy();
        EventBus.getDefault().removeAllStickyEvents();
        Stubs.tearDown();
    }

    /**
     * Returns the station names of the attached rows in on-screen order.
     */
    private static List<String> names(RecyclerView list)
    {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvStationName)).getText().toString());
        }
        return names;
    }

    /** The station list of the radio screen's page that the fragment of that type shows. */
    private RecyclerView page(Class<? extends Fragment> type)
    {
        // Only fragments whose view is already created can match; null comes back otherwise, and
        // callers poll with Idle.until until a match appears.
        for (Fragment fragment : radio.getSupportFragmentManager().getFragments())
        {
            if (type.isInstance(fragment) && fragment.getView() != null)
            {
                return fragment.getView().findViewById(R.id.rvStationList);
            }
        }
        return null;
    }

    /** Taps Germany in the country list and opens the station list it starts. */
    private StationListActivity germany()
    {
        final RecyclerView countries = radio.findViewById(R.id.rvCountryList);
        Idle.until(() -> countries.getChildCount() == 6);
        // Row 2 is Germany in the name-sorted six: Brazil, France, Germany.
        countries.getChildAt(2).performClick();
        final Intent intent = Shadows.shadowOf(radio).getNextStartedActivity();
        final StationListActivity list = Robolectric.buildActivity(StationListActivity.class, intent).setup().get();
        final RecyclerView stations = list.findViewById(R.id.rvStationList);
        // Two stations are expected for Germany; the helper returns only once both rows are laid
        // out.
        Idle.until(() -> stations.getChildCount() == 2);
        return list;
    }

    /** Taps a row of the station list and lets the system run the service it starts. */
    private void play(StationListActivity list, int row)
    {
        ((RecyclerView) list.findViewById(R.id.rvStationList)).getChildAt(row).performClick();
        // Drains every service start queued on the application and keeps the last one that carries
        // a radio_station extra; if none does, start stays null and is passed on as null.
        Intent start = null;
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
        {
            start = next.hasExtra("radio_station") ? next : start;
        }
        // The start is delivered by hand, with startId 1, because Robolectric records started
        // services without running them.
        playService.onStartCommand(start, 0, 1);
    }

    @Test
    public void countryOpensItsStationsAndSearchFilters()
    {
        final StationListActivity list = germany();
        final RecyclerView stations = list.findViewById(R.id.rvStationList);
        assertEquals("Germany", ((TextView) list.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(List.of("Berlin Beats", "Hamburg Jazz"), names(stations));

        ((EditText) list.findViewById(R.id.etSearchBox)).setText("JAZZ");
        Idle.until(() -> stations.getChildCount() == 1);
        assertEquals(List.of("Hamburg Jazz"), names(stations));
    }

    @Test
    public void stationPlaysAndTheBarShowsIt()
    {
        final StationListActivity list = germany();
        play(list, 1);
        final View bar = list.findViewById(R.id.playerLayout);
        // Both the bar's visibility and the title are awaited, since the bar can show before the
        // played station's title is set.
        Idle.until(() -> bar.getVisibility() == View.VISIBLE
                && "Hamburg Jazz".equals(((TextView) list.findViewById(R.id.maTitle)).getText().toString()));
        // The info line joins the country and the genre with " - ".
        assertEquals("Germany - jazz", ((TextView) list.findViewById(R.id.maInfo)).getText().toString());
    }

    @Test
    public void playTappedBeforeTheBindingCompletesIsIgnored()
    {
        // Declaring PlayService unbindable means the binding never completes, so the play-button
        // tap below comes before any binding; the bar must still be shown afterwards.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class));
        final StationListActivity list = germany();
        play(list, 0);
        Idle.until(() -> "Berlin Beats".equals(((TextView) list.findViewById(R.id.maTitle)).getText().toString()));
        list.findViewById(R.id.maPlayImage).performClick();
        assertTrue(list.findViewById(R.id.playerLayout).isShown());
    }

    @Test
    public void heartAddsAndRemovesTheFavourite()
    {
        final StationListActivity list = germany();
        play(list, 0);
        Idle.until(() -> "Berlin Beats".equals(((TextView) list.findViewById(R.id.maTitle)).getText().toString()));
        final ImageView heart = list.findViewById(R.id.ivFavorIcon);
        heart.performClick();
        final RecyclerView stations = list.findViewById(R.id.rvStationList);
        // The row's heart updates asynchronously after the click, so the test waits for the icon
        // instead of checking at once.
        Idle.until(() -> stations.getChildAt(0).findViewById(R.id.ivRowFavorIcon).getVisibility() == View.VISIBLE);

        // After returning the radio screen to its first tab, pager item 1 holds the favourites
        // page.
        radio.selectFirstTab();
        ((ViewPager) radio.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        Idle.until(() -> page(FavoriteStationsFragment.class) != null);
        final RecyclerView favourites = page(FavoriteStationsFragment.class);
        Idle.until(() -> favourites.getChildCount() == 1);
        assertEquals(List.of("Berlin Beats"), names(favourites));

        heart.performClick();
        Idle.until(() -> stations.getChildAt(0).findViewById(R.id.ivRowFavorIcon).getVisibility() != View.VISIBLE);
        // The second click removes the favourite, so both the row icon and the favourites page
        // must follow.
        Idle.until(() -> favourites.getChildCount() == 0);
        // With no favourites left, the page shows its empty-list layout.
        assertTrue(((View) favourites.getParent()).findViewById(R.id.emptyListLayout).isShown());
    }

    /**
     * Names of the stations in RadioBufferEvent, in the order onBuffering receives them.
     */
    private final List<String> buffered = new ArrayList<>();

    @Subscribe
    public void onBuffering(RadioBufferEvent event)
    {
        buffered.add(event.getRadioStation().getName());
    }

    @Test
    public void bufferingNamesTheLatestStation()
    {
        final StationListActivity list = germany();
        play(list, 0);
        Idle.until(() -> "Berlin Beats".equals(((TextView) list.findViewById(R.id.maTitle)).getText().toString()));
        // Registering only after the first station plays keeps its buffering events out of the
        // list.
        EventBus.getDefault().register(this);
        play(list, 1);
        Idle.until(() -> !buffered.isEmpty());
        EventBus.getDefault().unregister(this);
        // The last entry is checked, since one play may raise more than one buffering event.
        assertEquals("Hamburg Jazz", buffered.get(buffered.size() - 1));
    }

    @Test
    public void recentTabListsThePlayedStations()
    {
        final StationListActivity list = germany();
        play(list, 0);
        play(list, 1);
        ((ViewPager) radio.findViewById(R.id.mainViewPager)).setCurrentItem(2);
        Idle.until(() -> page(RecentStationsFragment.class) != null && page(RecentStationsFragment.class).getChildCount() == 2);
        final List<String> played = names(page(RecentStationsFragment.class));
        assertTrue(played.containsAll(List.of("Berlin Beats", "Hamburg Jazz")));
    }

}
