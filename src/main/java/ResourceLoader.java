/**
 * Background loader started by BikeCanvas.drawTitle. Its last act is to set BikeCanvas.loadDone.
 */
public final class ResourceLoader implements Runnable {
   public final void run() {
      // Images and collision maps are loaded only once per run. The race screen and level are rebuilt
      // on every load.
      if (!BikeCanvas.dataLoaded) {
         GameCache.getInstance();
         GameCache.loadImages();
         GameCache.getInstance();
         GameCache.loadCollisionMaps();
      }

      GameScreen.raceScreen = new RaceScreen(BikeCanvas.getContentHeight(), BikeCanvas.getScreenWidth());
      // Championship races use the current round's track. Single races (entered from state 7) and
      // the finished season keep the track already chosen.
      if (BikeCanvas.getLastState() != 7 && RaceData.currentRound != GameCache.roundCount) {
         GameCache.trackName = BikeCanvas.getTexts().countryLine(12 + RaceData.currentRound);
         GameScreen.statusText = GameCache.trackName;
      } else {
         GameScreen.statusText = GameCache.trackName;
      }

      GameScreen.levelData = new LevelLoader();
      // The level file is named after the track text plus ".mxt".
      GameScreen.levelData.loadLevel(GameScreen.levelId, GameScreen.statusText + ".mxt");
      BikeCanvas.dataLoaded = true;
      System.gc();
      // loadDone is set last so the canvas switches only after everything above is ready.
      BikeCanvas.loadDone = true;
   }
}
