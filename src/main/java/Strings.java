// Text table; implementations supply the strings.
public abstract class Strings {
   /**
    * RaceData reads slot names at 76 plus a slot index from 0 to 7, so an implementation must
    * cover those entries; loadState and sortStandings do not catch a failure here.
    */
   public abstract String rosterLine(int index);
   /**
    * The indexed lines each take an int selector whose valid range is set by the implementation
    * alone; nothing in this class checks the index, so what an out-of-range value returns or
    * throws depends on the subclass.
    */
   public abstract String helpLine(int index);
   /**
    * RaceData reads the track name at 12 plus the round count just after it is incremented, so
    * every entry reachable that way must exist.
    */
   public abstract String countryLine(int index);
   public abstract String creditLine(int index);
   public abstract String teamLine(int index);
   public abstract String sponsorLine(int index);
   public abstract String textLine(int index);
   
   /**
    * Each parameterless accessor returns one fixed piece of text; a subclass must override every
    * abstract method in this class or it stays abstract and cannot be instantiated.
    */
   public abstract String bestTimesTitle();
   public abstract String backLabel();
   public abstract String exitLabel();
   public abstract String helpButtonLabel();
   public abstract String noLabel();
   public abstract String optionsMenuLabel();
   public abstract String selectLabel();
   public abstract String yesLabel();
   public abstract String continueSeasonTitle();
   public abstract String creditsTitle();
   public abstract String helpTitle();
   public abstract String loadingTitle();
   public abstract String riderSelectTitle();
   public abstract String eraseAllDataTitle();
   public abstract String startNewSeasonTitle();
   public abstract String optionsTitle();
   public abstract String pausedTitle();
   public abstract String quickRaceTitle();
   public abstract String quitTitle();
   public abstract String seasonTitle();
   public abstract String soundOffTitle();
   public abstract String soundOnTitle();
   public abstract String areYouSureTitle();
   public abstract String lapsLabel();
   public abstract String tracksNameLabel();
   public abstract String opponentsLabel();
   public abstract String raceLabel();
   public abstract String positionLabel();
   public abstract String timeLabel();
   public abstract String goLabel();
   public abstract String startNextRaceTitle();
   
   public abstract String viewLeagueTitle();
   public abstract String viewLastResultsTitle();
   public abstract String firstPlaceLabel();
   public abstract String secondPlaceLabel();
   
   public abstract String thirdPlaceLabel();
   public abstract String keyLabel();
   public abstract String courseLabel();
   public abstract String fullNameLabel();
   public abstract String continueLabel();
   public abstract String totalLabel();
   
   public abstract String pointsLabel();
   public abstract String riderLabel();
   public abstract String raceResultsTitle();
   public abstract String championshipTableTitle();
   public abstract String bestLapLabel();
   public abstract String readyTitle();
   public abstract String steadyTitle();
   public abstract String goTitle();
   public abstract String otherGamesTitle();
   public abstract String climberLabel();
   public abstract String seasonOptionsTitle();
   public abstract String teamLabel();
   public abstract String officiallyLicensedLabel();
   public abstract String productLabel();
   public abstract String copyrightLabel();
   public abstract String missionDescription();
   public abstract String finishedTitle();
   public abstract String deleteLeaguesWarning();
   public abstract String exitTitle();
   public abstract String raceWinnerTitle();
   public abstract String championTitle();
   public abstract String seasonCompleteTitle();
   public abstract String weatherOnTitle();
   public abstract String weatherOffTitle();
   public abstract String seasonOverMessage();
   public abstract String tryAgainMessage();
}
