/*
 * Walks a season from rider selection through the first race, the league and results views, a
 * continue and a new season. It checks the labels drawn on each page. It checks that the six point
 * totals after one round are 25, 22, 20, 18, 16 and 15. It checks that continuing reloads the
 * stored rider, laps and next track, and that starting a new season clears round and totals but
 * keeps best times.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SeasonTest {

	@Test
	public void aSeasonRoundAddsPointsAndContinueRestoresRiderLapsAndRound() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals(Arrays.asList("select", "Back", "START NEW SEASON", "CONTINUE CURRENT", "SEASON"), Phone.drawn());
		Phone.press(Phone.SELECT);
		assertEquals(Arrays.asList("Continue", "Back", "RIDER SELECT", "Rider", "S. Everts", "TEAM", "YAMAHA", "Laps", "3"), Phone.drawn());
		// RIGHT changes the rider to M. Pichon of HONDA, and DOWN then LEFT lowers laps from 3 to
		// 2, which the race later shows.
		Phone.press(Phone.RIGHT, Phone.DOWN, Phone.LEFT);
		assertEquals("M. Pichon ", GameCache.playerName);
		assertEquals("HONDA ", GameCache.teamName);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(Arrays.asList("select", "Back", "START NEXT RACE", "VIEW LEAGUE", "VIEW LAST RACE", "RESULTS"), Phone.drawn());

		Phone.press(Phone.SELECT);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen, 20000));
		assertEquals("Flanders ", GameScreen.statusText);
		assertEquals(2, GameCache.totalLaps);
		assertTrue(Phone.ride(() -> Phone.current() instanceof BikeCanvas, 120000));
		assertTrue(Phone.drawn().contains("Points"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(13, Phone.page());
		assertEquals(1, RaceData.currentRound);
		int total = 0;
		// After the first round, each rider's total must equal that rider's points for round 0.
		for (int rider = 0; rider < 6; rider++) {
			total += RaceData.sortedTotals[rider];
			assertEquals(RaceData.sortedTotals[rider], RaceData.sortedRoundPoints[rider][0]);
		}
		// Six finishers take 25 + 22 + 20 + 18 + 16 + 15 = 116 points, so the totals must add up
		// to that.
		assertEquals(25 + 22 + 20 + 18 + 16 + 15, total);

		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals(15, Phone.page());
		assertTrue(Phone.drawn().containsAll(Arrays.asList("Championship Table", "Total", "FLA", "IRL", "M. Pichon")));
		Phone.press(Phone.DOWN, Phone.RIGHT);
		assertEquals(-1, Phone.menuField("scrollOffset").get(null));
		assertEquals(-1, Phone.menuField("columnOffset").get(null));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(18, Phone.page());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(15, Phone.page());
		Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(16, Phone.page());
		assertTrue(Phone.drawn().containsAll(Arrays.asList("Race Results", "Points", "25")));
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(5, Phone.page());

		// The laps value and the name id are changed first, so the continue checks prove they come
		// back from storage: 2 laps, id 77, M. Pichon and the next track, Spain.
		GameCache.totalLaps = 7;
		GameCache.playerNameId = 76;
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals(13, Phone.page());
		assertEquals(2, GameCache.totalLaps);
		assertEquals(77, GameCache.playerNameId);
		assertEquals("M. Pichon ", GameCache.playerName);
		assertEquals("Spain ", GameCache.trackName);

		// The best time is kept before the new-season confirmation, so afterwards the test can
		// show it survives while the round and the totals drop to 0.
		int bestTime = RaceData.bestTimes[0][0];
		Phone.press(Phone.SOFT_RIGHT, Phone.SELECT);
		assertEquals(21, Phone.page());
		assertTrue(Phone.drawn().containsAll(Arrays.asList("Yes", "Back")));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(12, Phone.page());
		assertEquals(0, RaceData.currentRound);
		assertEquals(0, RaceData.sortedTotals[0]);
		assertTrue(bestTime > 0);
		assertEquals(bestTime, RaceData.bestTimes[0][0]);
	}
}
