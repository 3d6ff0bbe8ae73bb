/**
 * English text table. Fixed labels have their own accessors; indexed lines
 * come from a shared array.
 */
public final class UiStrings extends Strings {
		/**
		 * Every fixed label below returns a literal that ends in one space, so callers that join
		 * labels with other text get the same spacing each time.
		 */
		public final String bestTimesTitle() { return "BEST TIMES "; }
		public final String backLabel() { return "Back "; }
		public final String exitLabel() { return "exit "; }
		public final String helpButtonLabel() { return "Help "; }
		public final String noLabel() { return "No "; }
		public final String optionsMenuLabel() { return "Options "; }
		public final String selectLabel() { return "select "; }
		public final String yesLabel() { return "Yes "; }
		/**
		 * Upper-case entries are used as screen and menu titles; mixed-case entries are used as
		 * field labels and button texts.
		 */
		public final String continueSeasonTitle() { return "CONTINUE CURRENT SEASON "; }
		public final String creditsTitle() { return "CREDITS "; }
		public final String helpTitle() { return "HELP "; }
		public final String loadingTitle() { return "LOADING... "; }
		public final String riderSelectTitle() { return "RIDER SELECT "; }
		public final String eraseAllDataTitle() { return "ERASE ALL DATA "; }
		public final String startNewSeasonTitle() { return "START NEW SEASON "; }
		public final String optionsTitle() { return "OPTIONS "; }
		public final String pausedTitle() { return "PAUSED "; }
		public final String quickRaceTitle() { return "QUICK RACE "; }
		public final String quitTitle() { return "QUIT "; }
		public final String seasonTitle() { return "SEASON "; }
		public final String soundOffTitle() { return "SOUND OFF "; }
		public final String soundOnTitle() { return "SOUND ON "; }
		public final String areYouSureTitle() { return "ARE YOU SURE? "; }
		/**
		 * These are short column and field headings; each is returned as given, with no number or
		 * value added.
		 */
		public final String lapsLabel() { return "Laps "; }
		public final String tracksNameLabel() { return "Tracks Name "; }
		public final String opponentsLabel() { return "No. Opponents "; }
		public final String raceLabel() { return "Race "; }
		public final String positionLabel() { return "Pos "; }
		public final String timeLabel() { return "Time "; }
		public final String goLabel() { return "Go "; }
		public final String startNextRaceTitle() { return "START NEXT RACE "; }
		public final String viewLeagueTitle() { return "VIEW LEAGUE "; }
		public final String viewLastResultsTitle() { return "VIEW LAST RACE RESULTS "; }
		/**
		 * The place labels cover only the first three positions; any other position needs text
		 * from somewhere else.
		 */
		public final String firstPlaceLabel() { return "1st "; }
		public final String secondPlaceLabel() { return "2nd "; }
		public final String thirdPlaceLabel() { return "3rd "; }
		public final String keyLabel() { return "Key "; }
		public final String courseLabel() { return "Course "; }
		public final String fullNameLabel() { return "Full Name "; }
		public final String continueLabel() { return "Continue "; }
		public final String totalLabel() { return "Total "; }
		public final String pointsLabel() { return "Points "; }
		public final String riderLabel() { return "Rider "; }
		public final String raceResultsTitle() { return "Race Results "; }
		public final String championshipTableTitle() { return "Championship Table "; }
		public final String bestLapLabel() { return "Best Lap "; }
		/**
		 * The three start-sequence words are separate accessors, so a countdown asks for each one
		 * in turn.
		 */
		public final String readyTitle() { return "READY "; }
		public final String steadyTitle() { return "STEADY "; }
		public final String goTitle() { return "GO "; }
		public final String otherGamesTitle() { return "OTHER STONEPEAK GAMES "; }
		public final String climberLabel() { return "Climber X "; }
		public final String seasonOptionsTitle() { return "SEASON OPTIONS "; }
		public final String teamLabel() { return "TEAM "; }
		public final String officiallyLicensedLabel() { return "Officially Licensed "; }
		public final String productLabel() { return "Product "; }
		public final String copyrightLabel() { return "© 2005 "; }
		/**
		 * This is the only paragraph-length fixed text; it is returned as one string with no line
		 * breaks in it.
		 */
		public final String missionDescription() { return "Join the Mountain Rescue Team on hazardous missions, of addictive fast paced climbing action. Battle the elements; survive waterfalls, avoid the deadly rock falls and dangerous wildlife. Don't lose your grip or your nerve in this action packed platform adventure. Scale the heights and rescue the injured to be the hero! "; }
		public final String finishedTitle() { return "FINISHED "; }
		public final String deleteLeaguesWarning() { return "This will delete previous leagues and results. "; }
		public final String exitTitle() { return "EXIT "; }
		public final String raceWinnerTitle() { return "RACE WINNER "; }
		public final String championTitle() { return "CHAMPION "; }
		public final String seasonCompleteTitle() { return "Season Complete "; }
		/**
		 * Weather and sound each have separate on and off titles, so the caller picks the title
		 * that matches the current setting.
		 */
		public final String weatherOnTitle() { return "WEATHER ON "; }
		public final String weatherOffTitle() { return "WEATHER OFF "; }
		/**
		 * The lose message and its follow-up are separate strings, so they can be shown on
		 * separate lines.
		 */
		public final String seasonOverMessage() { return "Season over, you are NOT a winner. "; }
		public final String tryAgainMessage() { return "Try again. "; }

		/**
		 * The 82 entries are split into blocks by index: 1 to 7 are help lines, 12 to 24 country
		 * names, 25 to 30 rider full names, 31 to 43 country codes, 44 to 69 credit lines, 70 to
		 * 75 team names and 76 to 81 short rider names, with blank entries used as spacers. The
		 * blocks line up by fixed offsets: a country code is its name's index plus 19 (Spain 13
		 * gives SPA 32), and a rider's team and short name sit 45 and 51 after the full name. The
		 * six-name block starting at 25 matches the offset and wrap of 6 used in buildLayers.
		 */
		private static final String[] labels = new String[] {
				"  ",
				"Press Joy Left or 4 to turn anti-clockwise ",
				"Press Joy Right or 6 to turn clockwise ",
				"Press Joy Down or 8 to brake ",
				"LSK will Pause/Unpause the game ",
				"RSK will Exit the game ",
				"Starting a new season will NOT delete best times, but will delete previous season records ",
				"Player's name is always highlighted in league tables. ",
				"  ",
				"  ",
				"  ",
				" ",
				"Flanders ",
				"Spain ",
				"Portugal ",
				"Netherlands ",
				"United Kingdom ",
				"Italy ",
				"France ",
				"Sweden ",
				"South Africa ",
				"Czech ",
				"Germany ",
				"Benelux ",
				"Ireland ",
				"Stefan, Everts ",
				"Mickael, Pichon ",
				"Joshua, Coppins ",
				"Steve, Ramon ",
				"Kevin, Strijbos ",
				"Tanel, Leok ",
				"FLA ",
				"SPA ",
				"POR ",
				"NED ",
				"GBR ",
				"ITA ",
				"FRA ",
				"SWD ",
				"RSA ",
				"CZE ",
				"GER ",
				"BEN ",
				"IRL ",
				"CREDITS. ",
				"FIM Motocross World Championship ® & © 2003 Federation Internationale de Motocyclisme. Licensed by Youthstream Consultores e servicos, Ida and LMI Limited. ",
				"©2003-2005 ",
				"Northwind Mobile ",
				"Media Group ",
				"And Stonepeak Studios Co. ",
				"All Rights Reserved. ",
				"www.northwindmobile.example ", "  ", "www.stonepeakstudios.example ",
				"  ",
				"Managing Director ",
				"Alan Porter ",
				"  ",
				"Technical ",
				"Brian Holt ",
				"Carl Dunn ",
				"David Marsh ",
				"  ",
				"Art & Design ",
				"Edward Lane ",
				"Frank Wells ",
				"  ",
				"  ",
				"  ",
				" ",
				"YAMAHA ",
				"HONDA ",
				"HONDA ",
				"ATM ",
				"SUZUKI ",
				"SUZUKI ",
				"S. Everts ",
				"M. Pichon ",
				"J. Coppins ",
				"S. Ramon ",
				"K. Strijbos ",
				"T. Leok " };

		/**
		 * Every indexed accessor reads the same array with no offset of its own, so the index the
		 * caller passes chooses the block, whatever the method name. Any index outside 0 to 81
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public final String helpLine(int index) { return labels[index]; }
		public final String rosterLine(int index) { return labels[index]; }
		public final String countryLine(int index) { return labels[index]; }
		public final String creditLine(int index) { return labels[index]; }
		public final String teamLine(int index) { return labels[index]; }
		public final String sponsorLine(int index) { return labels[index]; }
		public final String textLine(int index) { return labels[index]; }
}
