/*
 * Runs the menus and front-end screens of a bike racing game on a Nokia full-screen canvas, with
 * one static state byte choosing what paint draws, which soft keys appear and how keys act. A
 * thread started by the constructor calls repaint about every 100 ms. paint uses stateChanged for
 * one-off setup when a page is entered and repaintNeeded to skip redrawing a page body between key
 * presses. keyPressed first moves the selection or scroll offsets, then switches state and
 * rebuilds menuItems through buildMenu, which must follow every state change because the list
 * painters read it. State 0 starts a ResourceLoader thread and hands control to the race through
 * Game.showRace once that loader sets loadDone. All fields are static, so they carry over between
 * canvas instances, and the constructor resets the ones each instance depends on.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BikeCanvas extends FullCanvas implements Runnable {
   /**
    * Built on the first construction and used in state 19 to draw the championship win screen.
    */
   private static RaceScreen raceScreen;
   /**
    * Rows of the current page, rebuilt by buildMenu after each state change. It is null for pages
    * that have no list, such as the tables and the loading screen.
    */
   private static String[] menuItems = null;
   /**
    * Index of the highlighted row, and its meaning depends on the page. In state 7 it steps over
    * the value rows 2, 4 and 6. In state 12 it toggles between 3 and 6. On the season page it
    * starts at 1 once the season is complete.
    */
   private static int selected = 0;
   /**
    * Page to return to when the back key leaves the track key page (18). It is set when 18 is
    * entered from 4 or 15.
    */
   private static byte savedState = 0;
   private static Image listBuffer;
   /**
    * Bike frames, 16 in each of the two colour sets, are picked per animation step through
    * Car.imageIndex. The six head images are slices of one strip, and the eight arrow icons are 0
    * to 3 for left, right, up and down, with 4 to 7 as the alternate images for the same
    * directions when that way cannot scroll.
    */
   private static Strings texts;
   private static Image[] greenBikeImages;
   private static Image[] bikeImages;
   private static Image[] headImages;
   private static Image[] arrowImages;
   /**
    * Step of the bike animation, 0 to 15, used to index Car.flipped and Car.imageIndex. Each
    * animated draw advances it and wraps it back to 0 at 16. It is set to 6 when loading starts.
    */
   private static int animFrame = 0;
   /**
    * Milliseconds each intro screen stays up. The scroll pages also use it as the interval between
    * garbage collections.
    */
   private static int frameDelay = 2500;
   private static int introFrameCount = 5;
   /**
    * Current page. As used here: 0 loading, 1 intro screens, 2 main menu, 3 help menu, 4 best
    * times, 5 season menu, 6 quit prompt, 7 quick-race setup, 8 options, 10 credits, 11 help text,
    * 12 rider setup, 13 season page, 15 championship table, 16 last results, 17 erase prompt, 18
    * track key, 19 post-race results, 20 other games, 21 new-season warning.
    */
   private static byte state = 1;
   /**
    * Page that started the load (7 or 13). It is passed to Game.showRace, and ResourceLoader reads
    * it to choose between the chosen track and the current round's track.
    */
   private static byte lastState;
   /**
    * Time state 19 was entered, used to hold the win or season-over message for 2000 ms before the
    * results table.
    */
   private static long shownAt = 0L;
   /**
    * Loop condition of run. It is cleared when the race takes over, which ends the repaint thread.
    */
   private static boolean running = false;
   private static int introFrame = 0;
   private static long lastFrameTime;
   private static int screenWidth;
   private static int centerX;
   /**
    * Height above the soft key bar, that is screenHeight minus softkeyHeight (17 px).
    */
   private static int contentHeight;
   private static int screenHeight;
   private static int softkeyHeight = 17;
   /**
    * Row count of the list drawn last, written as a side effect by every list painter. keyPressed
    * uses it to clamp selected, so it must be refreshed by a paint before keys act on a new list.
    */
   private static int itemCount;
   /**
    * Set at the end of every keyPressed. Most pages redraw their body only while it is true and
    * then clear it, so a page stays static between key presses.
    */
   public static boolean repaintNeeded = true;
   /**
    * Direction of the automatic scroll on text pages. When true, scrollOffset grows by 1 px per
    * frame, and when false it shrinks.
    */
   private static boolean scrollUp = false;
   /**
    * On tables and the best-times page this counts rows scrolled, is 0 or negative, and is
    * multiplied by the row height when drawing. On the scrolling text pages it is a pixel shift of
    * the prerendered list.
    */
   private static int scrollOffset = 0;
   /**
    * Horizontal scroll of the tables in steps of 20 px. It is 0 or negative, and negative values
    * move the columns left.
    */
   private static int columnOffset = 0;
   /**
    * Most negative pixel shift a table may take, worked out in drawTable from the table width and
    * the screen width.
    */
   private static int columnMinOffset = 0;
   /**
    * Set with each state switch. paint does a garbage collection and the page's entry setup once,
    * then clears it.
    */
   public static boolean stateChanged = false;
   /**
    * Bottom of the last text line in listBuffer, measured by buildListBuffer. The automatic scroll
    * turns around once the offset passes it.
    */
   private static int listEndY = -99999;
   /**
    * Rows a table or list page may leave in view when scrolled to the bottom. The scroll limits
    * subtract it from the row count.
    */
   private static int visibleRows = 3;
   /**
    * A 176 x 208 backdrop built once by drawBackground and copied under every menu page.
    */
   private static Image background;
   /**
    * True when the chosen quick-race track index is past the championship's current round. The
    * track row is then drawn in grey.
    */
   private static boolean trackLocked = false;
   private static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private static Font normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   private static Game game = null;
   /**
    * Stays true until drawTitle starts the loader thread, so each load starts exactly one thread.
    */
   public static boolean threadPending = true;
   /**
    * Set by ResourceLoader as its last step, on its own thread. drawTitle polls it on each loading
    * frame to hand over to the race.
    */
   public static boolean loadDone = false;
   /**
    * Runnable for the next load. It is created in the constructor and dropped after the handover.
    */
   public static ResourceLoader loader;
   /**
    * Guards the one-time loading of the shared images and the background, which later canvases
    * reuse.
    */
   public static boolean firstInit = true;
   /**
    * Tells ResourceLoader that images and collision maps are already loaded, so only the level and
    * race screen are rebuilt.
    */
   public static boolean dataLoaded = false;

   /**
    * Sets up a canvas for the given starting page, loads the shared artwork on the first
    * construction only, and starts the repaint thread.
    */
   public BikeCanvas(byte initialState, Game game) {
      BikeCanvas.game = game;
      state = initialState;
      screenWidth = this.getWidth();
      centerX = screenWidth / 2;
      screenHeight = this.getHeight();
      contentHeight = this.getHeight() - softkeyHeight;
      scrollOffset = contentHeight / 2;
      // getInstance is called before GameCache.stringTable is read.
      GameCache.getInstance();
      texts = GameCache.stringTable;
      listBuffer = null;
      // The intro builds the main menu itself when it ends. Any other starting page needs its
      // items before the first paint.
      if (initialState != 1) {
         stateChanged = true;
         menuItems = buildMenu();
      }

      // Resets the loading handshake so that the next visit to state 0 starts a fresh loader
      // thread.
      threadPending = true;
      loadDone = false;
      trackLocked = false;
      // The image arrays are static, so this runs once per application run. Later canvases reuse
      // the arrays.
      if (firstInit) {
         raceScreen = new RaceScreen(this.getHeight(), this.getWidth());
         greenBikeImages = new Image[16];
         bikeImages = new Image[16];
         headImages = new Image[6];
         arrowImages = new Image[8];

         try {
            for(int frame = 0; frame < 16; ++frame) {
               bikeImages[frame] = Image.createImage("/bikeupright/" + frame + ".png");
               greenBikeImages[frame] = Image.createImage("/greenBike/" + frame + ".png");
            }

            // Cuts the head strip into six 32 x 42 images. Each one gets the strip drawn shifted
            // left by head * 32, so only that slice lands inside it (head 2 draws at x -64), and a
            // collection runs before each allocation.
            Image headStrip = Image.createImage("/head_strip.png");
            for(int head = 0; head < 6; ++head) {
               System.gc();
               headImages[head] = Image.createImage(32, 42);
               Graphics headGraphics = headImages[head].getGraphics();
               headGraphics.drawImage(headStrip, -head * 32, 0, 20);
            }

            for(int arrow = 0; arrow < 8; ++arrow) {
               arrowImages[arrow] = Image.createImage("/arrows/" + arrow + ".png");
            }
         } catch (Exception e) {
            e.printStackTrace();
            System.out.println("hmmmmm looks like you dont have the resources :)  ");
         }

         // Needs screenWidth and screenHeight, which are set above.
         drawBackground();
         firstInit = false;
      }

      animFrame = 0;
      // The fonts are recreated here because a finished run loop sets them to null when the
      // previous canvas hands over to the race.
      smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      Thread thread = new Thread(this);
      running = true;
      thread.start();
      loader = new ResourceLoader();
   }

   /**
    * Paints the shared backdrop once: the gradient and mask below the 38 px header, and two
    * vertical bands down the left edge. Resource errors are ignored, so a missing image leaves
    * that layer out.
    */
   private static final void drawBackground() {
      background = Image.createImage(176, 208);
      Graphics graphics = background.getGraphics();

      try {
         Image gradient;
         if ((gradient = Image.createImage("/gradiant.png")) != null) {
            // The gradient image is stamped once per pixel row, right-aligned, from y 38 to the
            // bottom of the screen.
            for(int y = 38; y < screenHeight; ++y) {
               graphics.drawImage(gradient, screenWidth, y, Graphics.TOP | Graphics.RIGHT);
            }
         }

         Image mask;
         if ((mask = Image.createImage("/bike_mask1.png")) != null) {
            graphics.drawImage(mask, screenWidth, 38, Graphics.TOP | Graphics.RIGHT);
         }

         // A 21 px dark band and a 5 px lighter band form the left border. Other pages keep their
         // text clear of it, starting at x 26 or 40.
         graphics.setColor(91, 129, 150);
         graphics.fillRect(0, 38, 21, screenHeight - 38);
         graphics.setColor(170, 191, 202);
         graphics.fillRect(21, 38, 5, screenHeight - 38);
      } catch (Exception e) {
      }
   }

   /**
    * Draws the page for the current state. Each case uses stateChanged for entry setup, such as
    * resetting the selection or drawing the frame and soft keys, and repaintNeeded to decide
    * whether the body is redrawn on this frame.
    */
   public final void paint(Graphics graphics) {
      // A collection runs on the first paint of each new page, before the page allocates anything.
      if (stateChanged) {
         System.gc();
      }

      long elapsed;
      switch(state) {
      // Loading screen. The frame is drawn only on entry, and drawTitle runs on every frame to
      // animate the bike and poll the loader.
      case 0:
         if (stateChanged) {
            selected = 0;
            drawFrame(graphics);
         }

         stateChanged = false;
         this.drawTitle(graphics);
         repaintNeeded = false;
         return;
      case 1:
         // The intro advances one screen every frameDelay ms (2500); a key advances it in
         // keyPressed.
         elapsed = System.currentTimeMillis() - lastFrameTime;
         // After the last of the five screens (0 to 4) the intro ends on the main menu, and its
         // items are built here.
         if (introFrame >= introFrameCount) {
            state = 2;
            stateChanged = true;
            menuItems = buildMenu();
            introFrame = 0;
            return;
         }

         drawSplash(graphics, introFrame);
         // Too early: stay on this screen without advancing.
         if (elapsed < frameDelay) {
            break;
         }

         // The delay has passed: move to the next screen and restart the timer for it.
         ++introFrame;
         lastFrameTime = System.currentTimeMillis();
         repaintNeeded = false;
         return;
      // Plain list pages. On entry the frame and soft keys are drawn and repaintNeeded is forced,
      // so the list appears on the first frame without waiting for a key.
      case 2:
      case 3:
      case 5:
      case 6:
      case 8:
      case 13:
      case 17:
         if (stateChanged) {
            selected = 0;
            // With the season complete, row 0 of the season page is a title that cannot be chosen,
            // so the highlight starts on row 1.
            if (RaceData.currentRound == GameCache.roundCount && state == 13) {
               selected = 1;
            }

            drawFrame(graphics);
            drawSoftKeys(graphics);
            repaintNeeded = true;
         }

         stateChanged = false;
         if (repaintNeeded) {
            drawTextPage(graphics);
         }

         repaintNeeded = false;
         return;
      // Best-times and track key tables. drawOptions draws its own frame, so only the soft keys
      // are drawn on entry.
      case 4:
      case 18:
         if (stateChanged) {
            selected = 0;
            drawSoftKeys(graphics);
         }

         stateChanged = false;
         if (repaintNeeded) {
            drawOptions(graphics);
         }

         repaintNeeded = false;
         return;
      // Quick-race setup. Entering resets the track to the first one (id 12) and highlights the
      // laps value row (2).
      case 7:
         if (stateChanged) {
            GameCache.trackNameId = 12;
            GameCache.trackName = texts.countryLine(12);
            selected = 2;
            if (GameCache.trackNameId - 12 > RaceData.currentRound) {
               trackLocked = true;
            } else {
               trackLocked = false;
            }

            drawFrame(graphics);
            drawSoftKeys(graphics);
         }

         stateChanged = false;
         if (repaintNeeded) {
            drawMenuPage(graphics);
         }

         repaintNeeded = false;
         return;
      // Scrolling text pages. The list is prerendered on entry, and drawScrollPage then runs on
      // every frame because the text keeps moving.
      case 10:
      case 11:
      case 20:
         if (stateChanged) {
            selected = 0;
            drawSoftKeys(graphics);
            scrollUp = false;
            scrollOffset = 0;
            stateChanged = false;
            repaintNeeded = false;
            buildListBuffer();
         }

         drawScrollPage(graphics);
         // Once every frameDelay ms a collection is run while the text scrolls.
         if ((elapsed = System.currentTimeMillis() - lastFrameTime) >= frameDelay) {
            lastFrameTime = System.currentTimeMillis();
            System.gc();
            return;
         }
         break;
      // Rider setup starts on the rider row (3). The head and bike animation runs on every frame
      // even when the menu body is not redrawn.
      case 12:
         if (stateChanged) {
            selected = 3;
            drawFrame(graphics);
            drawSoftKeys(graphics);
         }

         stateChanged = false;
         if (repaintNeeded) {
            drawMenuPage(graphics);
         }

         repaintNeeded = false;
         drawHeadAnimation(graphics);
         return;
      // Championship table (15) and last results (16) start scrolled to the top-left corner.
      case 15:
      case 16:
         if (stateChanged) {
            scrollOffset = 0;
            columnOffset = 0;
            selected = 0;
            drawSoftKeys(graphics);
         }

         stateChanged = false;
         if (repaintNeeded) {
            drawTable(graphics);
         }

         repaintNeeded = false;
         return;
      // Post-race results. Depending on how the season ends, it shows a message for 2000 ms before
      // the table, or shows the table at once.
      case 19:
         boolean showTable = false;
         if (stateChanged) {
            selected = 0;
            scrollOffset = 0;
            columnOffset = 0;
            shownAt = System.currentTimeMillis();
            drawSoftKeys(graphics);
         }

         stateChanged = false;
         // Last round of a championship with the player first in sortedNames: the win screen is
         // shown, and after 2 s the table is drawn over it on every frame.
         if (RaceData.currentRound == GameCache.roundCount && RaceData.sortedNames[0].equals(GameCache.playerName) && !GameCache.quickRace) {
            raceScreen.drawWinScreen(graphics, false);
            repaintNeeded = false;
            if (System.currentTimeMillis() - shownAt > 2000L) {
               showTable = true;
               repaintNeeded = true;
            }
         } else if (RaceData.currentRound == GameCache.roundCount && !GameCache.quickRace) {
            drawFrame(graphics);
            graphics.setColor(255, 0, 0);
            graphics.setFont(boldFont);
            drawWrappedText(texts.seasonOverMessage(), screenWidth / 2, 45, graphics, 120, boldFont, Graphics.HCENTER | Graphics.TOP);
            drawWrappedText(texts.tryAgainMessage(), screenWidth / 2, 90, graphics, 120, boldFont, Graphics.HCENTER | Graphics.TOP);
            graphics.setFont(normalFont);
            repaintNeeded = false;
            if (System.currentTimeMillis() - shownAt > 2000L) {
               showTable = true;
               repaintNeeded = true;
            }
         } else {
            showTable = true;
         }

         if (repaintNeeded && showTable) {
            drawSoftKeys(graphics);
            drawTable(graphics);
         }

         repaintNeeded = false;
         return;
      // New-season warning. Its text is redrawn on every frame, shifted 20 px right of centre to
      // clear the left border.
      case 21:
         if (stateChanged) {
            selected = 0;
            drawFrame(graphics);
            drawSoftKeys(graphics);
         }

         stateChanged = false;
         repaintNeeded = false;
         graphics.setColor(16777215);
         drawWrappedText(texts.deleteLeaguesWarning(), screenWidth / 2 + 20, 45, graphics, 100, boldFont, Graphics.HCENTER | Graphics.TOP);
         return;
      default:
         System.out.println("crap 2");
         break;
      }

   }

   /**
    * Loading screen: two centred lines and the bike animation. It starts the loader thread once
    * and, when the loader reports done, hands the screen to the race.
    */
   private final void drawTitle(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      // Centres the text in the area right of the 26 px border: (width - 26) / 2 + 26, which is
      // 101 on a 176 px screen.
      graphics.drawString(texts.loadingTitle(), (screenWidth - 26) / 2 + 26, (screenHeight - 68) / 2 + 15, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawString(GameCache.trackName, (screenWidth - 26) / 2 + 26, (screenHeight - 33) / 2 + 15, Graphics.HCENTER | Graphics.BOTTOM);
      drawBikeAnimation(graphics);
      // Runs on the first loading frame only. Engine sound is stopped while the level loads.
      if (threadPending) {
         Thread loaderThread = new Thread(loader);
         loaderThread.start();
         threadPending = false;
         GameCache.soundPlayer.stopSound(SoundManager.SOUND_ENGINE);
      }

      // loadDone is written by the loader thread. Once it is seen, the race is shown with the page
      // that started the load, the handshake flags are reset for the next load, and running is
      // cleared so run ends and frees this canvas's fonts.
      if (loadDone) {
         game.showRace(lastState, graphics);
         loader = null;
         loadDone = false;
         threadPending = true;
         running = false;
      }

   }

   /**
    * Draws one of the three results tables (15 championship, 16 last results, 19 post-race) inside
    * the header bar. Rows are shifted by scrollOffset rows and columns by columnOffset * 20 px,
    * and arrow icons mark which directions can scroll.
    */
   public static final void drawTable(Graphics graphics) {
      // Column widths come from the bold header labels plus padding. The name column gets 25 px
      // extra for rider names.
      int positionWidth = boldFont.stringWidth(texts.positionLabel()) + 4;
      int nameWidth = boldFont.stringWidth(texts.riderLabel()) + 25;
      int totalWidth = boldFont.stringWidth(texts.totalLabel()) + 4;
      int timeWidth = boldFont.stringWidth(texts.timeLabel()) + 4;
      int bestLapWidth = boldFont.stringWidth(texts.bestLapLabel()) + 4;
      int pointsWidth = boldFont.stringWidth(texts.pointsLabel()) + 4;
      int rowHeight = boldFont.getHeight() + 3;
      // roundsX is where the first round column of the championship table starts. tableWidth is
      // the full width of the time and points tables.
      int roundsX = 10 + positionWidth + nameWidth + totalWidth + 15;
      int tableWidth = 10 + positionWidth + nameWidth + timeWidth + pointsWidth + 35;
      int top = rowHeight + 17 + 38;
      boolean canScrollUp = true;
      boolean canScrollDown = true;
      boolean canScrollLeft = true;
      boolean canScrollRight = true;
      graphics.setFont(normalFont);
      // Example: with tableWidth 220 on a 176 px screen, columnMinOffset is -44. keyPressed then
      // allows columnOffset 0, -1 (-20 px) and -2 (-40 px), and rejects -3 (-60 px).
      if (state == 16) {
         columnMinOffset = -(tableWidth - screenWidth);
      } else if (state == 15) {
         columnMinOffset = -(roundsX + 468 - screenWidth);
      } else if (state == 19) {
         columnMinOffset = -(tableWidth - screenWidth);
      }

      // Down scrolling stops once only visibleRows (3) rows remain below. With maxOpponents 5, the
      // lowest offset is -2.
      if (scrollOffset <= -(GameCache.maxOpponents - visibleRows)) {
         canScrollDown = false;
      }

      if (scrollOffset >= 0) {
         canScrollUp = false;
      }

      // The right arrow is offered only while the shift is more than 35 px short of
      // columnMinOffset.
      if (columnOffset * 20 <= columnMinOffset + 35) {
         canScrollRight = false;
      }

      if (columnOffset >= 0) {
         canScrollLeft = false;
      }

      // A widen of -10 narrows the bar's box by 10 px on each side.
      drawHeaderBar(graphics, -10);
      if (state == 16) {
         graphics.setColor(0);
         graphics.drawString(texts.raceResultsTitle(), centerX, top - 1, Graphics.HCENTER | Graphics.BOTTOM);
         // The first clip covers the header row and the data rows, so the shifted headers and
         // divider lines stay inside the box.
         graphics.setClip(16, top, screenWidth - 12 - 20, rowHeight * 7 + 5);
         graphics.setColor(16777215);
         graphics.translate(columnOffset * 20, 0);
         graphics.drawString(texts.positionLabel(), 20, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.riderLabel(), 20 + positionWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.timeLabel(), 20 + positionWidth + nameWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.pointsLabel(), 20 + positionWidth + nameWidth + timeWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.setColor(16777215);
         graphics.drawLine(20 + positionWidth - 4, top, 20 + positionWidth - 4, top + rowHeight * 5);
         graphics.drawLine(20 + positionWidth + nameWidth - 4, top, 20 + positionWidth + nameWidth - 4, top + rowHeight * 5);
         graphics.drawLine(20 + positionWidth + nameWidth + timeWidth - 4, top, 20 + positionWidth + nameWidth + timeWidth - 4, top + rowHeight * 5);
         graphics.translate(-(columnOffset * 20), 0);
         // The second clip is four rows starting below the header. Scrolled rows then slide under
         // the header instead of over it.
         graphics.setClip(16, top + rowHeight, screenWidth - 12 - 20, rowHeight * 4);
         // Both translations are undone in reverse after the rows are drawn, because later drawing
         // on this Graphics assumes the origin is unshifted.
         graphics.translate(0, scrollOffset * rowHeight);
         graphics.translate(columnOffset * 20, 0);
         int position = 1;
         int row = 2;

         // Walks the rider arrays from index maxOpponents down to 0, so index maxOpponents is shown
         // as position 1. That makes maxOpponents+1 rows.
         for(int rider = GameCache.maxOpponents; position < GameCache.maxOpponents + 2; --rider) {
            // The player's rider (matched by name to playerName) is drawn in pale yellow
            // (0xFFFF66). Everyone else is white.
            if (RaceData.riderNames[rider].equals(GameCache.playerName)) {
               graphics.setColor(16777062);
            } else {
               graphics.setColor(16777215);
            }

            graphics.drawString(String.valueOf(position), 20, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(RaceData.riderNames[rider], 20 + positionWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(formatTime(RaceData.finishTimes[rider]), 20 + positionWidth + nameWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(String.valueOf(RaceData.riderPoints[rider]), 20 + positionWidth + nameWidth + timeWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            ++position;
            ++row;
         }

         graphics.translate(0, -(scrollOffset * rowHeight));
         graphics.translate(-(columnOffset * 20), 0);
         graphics.setClip(0, 0, screenWidth, contentHeight);
      } else if (state == 15) {
         graphics.setColor(0);
         graphics.drawString(texts.championshipTableTitle(), centerX, top - 1, Graphics.HCENTER | Graphics.BOTTOM);
         graphics.setClip(16, top, screenWidth - 13 - 20, rowHeight * 7 + 5);
         graphics.setColor(16777215);
         graphics.translate(columnOffset * 20, 0);
         graphics.drawString(texts.positionLabel(), 20, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.riderLabel(), 20 + positionWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.totalLabel(), 20 + positionWidth + nameWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);

         // Round headers come from string ids 31 to 43, one column each, 35 px apart.
         for(int round = 31, column = 0; round <= 43; ++round, ++column) {
            graphics.drawString(texts.textLine(round), roundsX + column * 35, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setColor(16777215);
            graphics.drawLine(roundsX + column * 35 - 5, top, roundsX + column * 35 - 5, top + rowHeight * 5);
         }

         graphics.translate(-(columnOffset * 20), 0);
         graphics.setClip(16, top + rowHeight, screenWidth - 13 - 20, rowHeight * 4);
         graphics.translate(0, scrollOffset * rowHeight);
         graphics.translate(columnOffset * 20, 0);

         // The championship rows come from sortedNames, sortedTotals and sortedRoundPoints,
         // already in standing order, so row n is index n-1.
         for(int position = 1, row = 2; position < GameCache.maxOpponents + 2; ++position, ++row) {
            if (RaceData.sortedNames[position - 1].equals(GameCache.playerName)) {
               graphics.setColor(16777062);
            } else {
               graphics.setColor(16777215);
            }

            graphics.drawString(String.valueOf(position), 20, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(RaceData.sortedNames[position - 1], 20 + positionWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(String.valueOf(RaceData.sortedTotals[position - 1]), 20 + positionWidth + nameWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);

            for(int round = 31, column = 0; round <= 43; ++round, ++column) {
               graphics.drawString(String.valueOf(RaceData.sortedRoundPoints[position - 1][column]), roundsX + column * 35, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            }
         }

         graphics.translate(0, -(scrollOffset * rowHeight));
         graphics.translate(-(columnOffset * 20), 0);
         // The clip and column shift are set again so the two left divider lines are redrawn over
         // the row text after the rows scroll.
         graphics.setClip(16, top, screenWidth - 13 - 20, rowHeight * 7 + 5);
         graphics.translate(columnOffset * 20, 0);
         graphics.setColor(16777215);
         graphics.drawLine(20 + positionWidth - 4, top, 20 + positionWidth - 4, top + rowHeight * 5);
         graphics.drawLine(20 + positionWidth + nameWidth - 4, top, 20 + positionWidth + nameWidth - 4, top + rowHeight * 5);
         graphics.translate(-(columnOffset * 20), 0);
         graphics.setClip(0, 0, screenWidth, contentHeight);
      } else if (state == 19) {
         graphics.setColor(0);
         graphics.drawString(texts.raceResultsTitle(), centerX, top - 1, Graphics.HCENTER | Graphics.BOTTOM);
         graphics.setColor(16777215);
         // The post-race table clips to five rows (header and four riders) instead of seven.
         graphics.setClip(16, top, screenWidth - 13 - 20, rowHeight * 5 + 5);
         graphics.translate(columnOffset * 20, 0);
         graphics.drawString(texts.positionLabel(), 20, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.riderLabel(), 20 + positionWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.timeLabel(), 20 + positionWidth + nameWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.bestLapLabel(), 20 + positionWidth + nameWidth + timeWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         // Single races (quickRace) award no points, so that column is left out.
         if (!GameCache.quickRace) {
            graphics.drawString(texts.pointsLabel(), 20 + positionWidth + nameWidth + timeWidth + bestLapWidth, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         }

         graphics.drawLine(20 + positionWidth - 4, top, 20 + positionWidth - 4, top + rowHeight * 5);
         graphics.drawLine(20 + positionWidth + nameWidth - 4, top, 20 + positionWidth + nameWidth - 4, top + rowHeight * 5);
         graphics.drawLine(20 + positionWidth + nameWidth + timeWidth - 4, top, 20 + positionWidth + nameWidth + timeWidth - 4, top + rowHeight * 5);
         graphics.translate(-(columnOffset * 20), 0);
         graphics.setClip(16, top + rowHeight, screenWidth - 13 - 20, rowHeight * 4);
         graphics.translate(0, scrollOffset * rowHeight);
         graphics.translate(columnOffset * 20, 0);
         int position = 1;
         int row = 2;

         // Same reverse walk as the results table, over RaceData.results from opponentCount down to 0.
         for(int slot = GameCache.opponentCount; position < GameCache.opponentCount + 2; --slot) {
            if (RaceData.results[slot].label.equals(GameCache.playerName)) {
               graphics.setColor(16777062);
            } else {
               graphics.setColor(16777215);
            }

            graphics.drawString(String.valueOf(position), 20, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(RaceData.results[slot].label, 20 + positionWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(formatTime(RaceData.results[slot].finishTime), 20 + positionWidth + nameWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(formatTime(RaceData.results[slot].bestLapTime), 20 + positionWidth + nameWidth + timeWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            if (!GameCache.quickRace) {
               graphics.drawString(String.valueOf(RaceData.results[slot].points), 20 + positionWidth + nameWidth + timeWidth + bestLapWidth, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            }

            ++position;
            ++row;
         }

         graphics.translate(0, -(scrollOffset * rowHeight));
         graphics.translate(-(columnOffset * 20), 0);
         graphics.setClip(0, 0, screenWidth, contentHeight);
      }

      // Arrow icons sit outside the table clips, so the clip is widened to the full screen first.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (canScrollLeft) {
         drawIcon(0, 2, (contentHeight - 38) / 2 - 4 + 38, graphics);
      } else {
         drawIcon(4, 2, (contentHeight - 38) / 2 - 4 + 38, graphics);
      }

      if (canScrollRight) {
         drawIcon(1, screenWidth - 11, (contentHeight - 38) / 2 - 4 + 38, graphics);
      } else {
         drawIcon(5, screenWidth - 11, (contentHeight - 38) / 2 - 4 + 38, graphics);
      }

      if (canScrollUp) {
         drawIcon(2, centerX - 4, 40, graphics);
      } else {
         drawIcon(6, centerX - 4, 40, graphics);
      }

      if (canScrollDown) {
         drawIcon(3, centerX - 4, contentHeight - 6, graphics);
      } else {
         drawIcon(7, centerX - 4, contentHeight - 6, graphics);
      }

   }

   /**
    * Draws the table backdrop: the header image, a blue-grey fill below it, a black-edged box six
    * rows tall from y 53, darker stripes on the second and fourth rows, and white rules under the
    * title. widen grows the box on both sides, and negative values shrink it.
    */
   public static final void drawHeaderBar(Graphics graphics, int widen) {
      int rowHeight = boldFont.getHeight() + 3;
      int top = rowHeight + 14 + 38;
      graphics.setClip(0, 0, screenWidth, contentHeight);

      try {
         Image header;
         if ((header = Image.createImage("/header_new.png")) != null) {
            graphics.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      } catch (Exception e) {
      }

      graphics.setColor(91, 129, 150);
      graphics.fillRect(0, 38, screenWidth, contentHeight - 38);
      graphics.setColor(0);
      // Example: on a 176 px screen, widen 0 gives a box from x 5 that is 166 px wide, and widen
      // -10 gives one from x 15 that is 146 px wide.
      graphics.fillRect(5 - widen, 53, screenWidth - 10 + widen + widen, 6 * rowHeight + 4);
      graphics.setColor(143, 164, 175);
      graphics.fillRect(6 - widen, 54, screenWidth - 12 + widen + widen, 6 * rowHeight + 2);
      graphics.setColor(111, 138, 152);
      graphics.fillRect(6 - widen, top + 3 + rowHeight, screenWidth - 12 + widen + widen, rowHeight);
      graphics.fillRect(6 - widen, top + 3 + rowHeight * 3, screenWidth - 12 + widen + widen, rowHeight);
      graphics.setColor(16777215);
      graphics.drawLine(6 - widen, top + 3 + rowHeight, screenWidth - 7 + widen, top + 3 + rowHeight);
      graphics.drawLine(6 - widen, top + 2, screenWidth - 7 + widen, top + 2);
      graphics.drawLine(6 - widen, top + 1, screenWidth - 7 + widen, top + 1);
   }

   /**
    * Draws the 13-track tables: best times (state 4) with three places per track, or the track key
    * (18) pairing each course label with its full name. Rows scroll vertically by scrollOffset.
    */
   public static final void drawOptions(Graphics graphics) {
      int rowHeight = boldFont.getHeight() + 3;
      int top = rowHeight + 17 + 38;
      boolean canScrollUp = false;
      boolean canScrollDown = false;
      int labelWidth = boldFont.stringWidth(texts.courseLabel());
      // With 12 - visibleRows = 9, the offset runs from 0 to -9. The down arrow is offered until
      // -9 is reached.
      if (scrollOffset != -(12 - visibleRows)) {
         canScrollDown = true;
      }

      if (scrollOffset < 0) {
         canScrollUp = true;
      }

      drawHeaderBar(graphics, 0);
      graphics.setColor(16777215);
      graphics.drawLine(labelWidth + 4, top, labelWidth + 4, top + rowHeight * 5);
      graphics.drawLine(labelWidth + 5, top, labelWidth + 5, top + rowHeight * 5);
      if (state == 4) {
         graphics.setColor(0);
         graphics.drawString(texts.bestTimesTitle(), centerX, top, Graphics.HCENTER | Graphics.BOTTOM);
         graphics.setColor(16777215);
         graphics.drawString(texts.firstPlaceLabel(), labelWidth + 14, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.secondPlaceLabel(), (screenWidth - 18 - (labelWidth + 8)) / 2 + labelWidth + 8, top + rowHeight, Graphics.HCENTER | Graphics.BOTTOM);
         graphics.drawString(texts.thirdPlaceLabel(), screenWidth - 16, top + rowHeight, Graphics.BOTTOM | Graphics.RIGHT);
      } else if (state == 18) {
         graphics.setColor(0);
         graphics.drawString(texts.keyLabel(), centerX, top, Graphics.HCENTER | Graphics.BOTTOM);
         graphics.setColor(16777215);
         graphics.drawString(texts.fullNameLabel(), labelWidth + 14, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
      }

      graphics.setColor(16777215);
      graphics.drawString(texts.courseLabel(), 10, top + rowHeight, Graphics.BOTTOM | Graphics.LEFT);
      // Rows are clipped to four visible rows below the column headings.
      graphics.setClip(7, top + rowHeight, screenWidth - 14, 4 * rowHeight);
      graphics.translate(0, scrollOffset * rowHeight);
      if (state == 4) {
         // Course labels are string ids 31 to 43. bestTimes is indexed by track (row - 2) and then
         // by place 0 to 2.
         for(int round = 31, row = 2; round <= 43; ++round, ++row) {
            graphics.drawString(texts.textLine(round), 10, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(formatTime(RaceData.bestTimes[row - 2][0]), labelWidth + 14, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(formatTime(RaceData.bestTimes[row - 2][1]), (screenWidth - 18 - (labelWidth + 8)) / 2 + labelWidth + 8, top + rowHeight * row, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(formatTime(RaceData.bestTimes[row - 2][2]), screenWidth - 18, top + rowHeight * row, Graphics.BOTTOM | Graphics.RIGHT);
         }
      } else if (state == 18) {
         for(int round = 31, row = 2; round <= 43; ++round, ++row) {
            graphics.drawString(texts.textLine(round), 10, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
         }

         // Full track names are ids 12 to 24, which is thirteen entries beside the thirteen course
         // labels.
         for(int track = 12, row = 2; track <= 24; ++track, ++row) {
            graphics.drawString(texts.countryLine(track), labelWidth + 14, top + rowHeight * row, Graphics.BOTTOM | Graphics.LEFT);
         }
      }

      graphics.translate(0, -(scrollOffset * rowHeight));
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (canScrollUp) {
         drawIcon(2, centerX - 4, 42, graphics);
      } else {
         drawIcon(6, centerX - 4, 42, graphics);
      }

      if (canScrollDown) {
         drawIcon(3, centerX - 4, contentHeight - 7, graphics);
      } else {
         drawIcon(7, centerX - 4, contentHeight - 7, graphics);
      }

   }

   /**
    * Draws the header image and the shared backdrop below it. The backdrop stops above the soft
    * key bar, except on the loading screen (state 0), which has no soft keys.
    */
   public static final void drawFrame(Graphics graphics) {
      try {
         Image header;
         if ((header = Image.createImage("/header_new.png")) != null) {
            graphics.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      } catch (Exception e) {
      }

      if (state != 0) {
         graphics.setClip(0, 38, 176, screenHeight - 38 - 17);
         graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setClip(0, 38, 176, screenHeight - 38);
         graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Draws the soft key bar for the current state. The left label is placed at x 4 and the right
    * label is right-aligned. The clip is left on the content area so later drawing cannot touch
    * the bar.
    */
   public static final void drawSoftKeys(Graphics graphics) {
      graphics.setClip(0, contentHeight, screenWidth, softkeyHeight);
      graphics.setColor(91, 129, 150);
      graphics.fillRect(0, contentHeight, screenWidth, softkeyHeight);
      graphics.setColor(255, 255, 255);
      graphics.setFont(smallFont);
      // The labels follow the key handling: the left soft key and select key confirm, and the
      // right soft key goes back or answers no.
      switch(state) {
      case 2:
         graphics.drawString(texts.selectLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.exitLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 3:
      case 5:
      case 13:
         graphics.drawString(texts.selectLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.backLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 4:
      case 15:
         graphics.drawString(texts.keyLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.backLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 6:
      case 17:
         graphics.drawString(texts.yesLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.noLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 7:
         graphics.drawString(texts.goLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.backLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 8:
         graphics.drawString(texts.selectLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.backLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 10:
      case 11:
      case 18:
      case 20:
         graphics.drawString(texts.backLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 12:
         graphics.drawString(texts.continueLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.backLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 16:
         graphics.drawString(texts.backLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 19:
         graphics.drawString(texts.continueLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         break;
      case 21:
         graphics.drawString(texts.yesLabel(), 4, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString(texts.backLabel(), screenWidth, contentHeight + softkeyHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      default:
         System.out.println("crap");
      }

      graphics.setFont(normalFont);
      graphics.setClip(0, 0, screenWidth, contentHeight);
   }

   /**
    * Draws a plain menu page: the backdrop below the header, the rows wrapped at x 40 with the
    * selected one on a bar, and a logo in the bottom-right corner.
    */
   public static final void drawTextPage(Graphics graphics) {
      itemCount = menuItems.length;
      boldFont.getHeight();
      graphics.setClip(0, 38, 176, screenHeight - 38 - 17);
      graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      drawWrappedItems(graphics, 40, 42, screenWidth - 40);
      graphics.setClip(0, 0, screenWidth, contentHeight);

      try {
         Image logo;
         if ((logo = Image.createImage("/MX1logo.png")) != null) {
            graphics.drawImage(logo, screenWidth, contentHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Draws the setup pages over the backdrop. Rider setup (12) uses drawMenuItems and the other
    * setup page uses drawSubMenu. The returned row centre is not used here.
    */
   public static final void drawMenuPage(Graphics graphics) {
      itemCount = menuItems.length;
      int width = screenWidth - 40;
      int height = contentHeight - 38;
      graphics.setClip(0, 38, 176, screenHeight - 38 - 17);
      graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      // Only state 7 reaches this branch from paint.
      if (state != 12) {
         drawSubMenu(graphics, menuItems, 40, 38, width - 4, height - 4);
      } else {
         drawMenuItems(graphics, menuItems, 40, 38, width - 4, height - 4);
      }

      graphics.setClip(0, 0, screenWidth, contentHeight);
   }

   // Rider setup page: fixed positions per row, returns the centre line of the selected row.
   public static final int drawMenuItems(Graphics graphics, String[] items, int x, int y, int width, int height) {
      itemCount = items.length;
      // Each row index has its own position. Wrapped rows push the rows below them down by
      // extraHeight.
      DirectUtils.getDirectGraphics(graphics);
      int rowHeight = boldFont.getHeight() + 3;
      int extraHeight = 0;
      int selectedY = 0;
      int top = y + 5;

      for(int index = 0; index < itemCount; ++index) {
         int textX = 101;
         int textY;
         if (index == 0) {
            textY = top;
         } else if (index == 1) {
            textX = 81;
            textY = top + rowHeight + 3;
         } else if (index == 2) {
            textX = 81;
            textY = top + rowHeight * index + 8;
         } else if (index == 3) {
            textX = 78;
            textY = top + rowHeight * index + 14;
            if (index == selected) {
               int arrowY = textY + 5;
               drawIcon(0, 28, arrowY, graphics);
               drawIcon(1, 110, arrowY, graphics);
            }
         } else if (index == 4) {
            textX = 78;
            textY = 134;
         } else if (index == 5) {
            textX = 55;
            textY = 135 + rowHeight + 8;
         } else {
            textX = boldFont.stringWidth(texts.lapsLabel()) + 57;
            textY = 135 + rowHeight + 8;
            if (selected == 6) {
               int arrowY = textY + 4;
               drawIcon(0, 74, arrowY, graphics);
               drawIcon(1, 103, arrowY, graphics);
            }
         }

         // The two separator lines under the title and above the laps rows are redrawn on each
         // pass at fixed positions.
         graphics.setColor(34, 69, 88);
         graphics.drawLine(26, top + rowHeight, 176, top + rowHeight);
         graphics.drawLine(26, top + rowHeight - 1, 176, top + rowHeight - 1);
         graphics.drawLine(26, 135 + rowHeight, 176, 135 + rowHeight);
         graphics.drawLine(26, 135 + rowHeight + 1, 176, 135 + rowHeight + 1);
         // Row 0 (the title) is pale blue. With the rider choice active (selected 3), the rider
         // name and both team rows turn 0xFFCC33. With laps active (6), the laps value does.
         if (index == 0) {
            graphics.setColor(215, 238, 250);
         } else if (index == 6 && selected == 6) {
            graphics.setColor(16763955);
         } else if (index == 2 && selected == 3) {
            graphics.setColor(16763955);
         } else if (index == 3 && selected == 3) {
            graphics.setColor(16763955);
         } else if (index == 4 && selected == 3) {
            graphics.setColor(16763955);
         } else {
            graphics.setColor(16777215);
         }

         // countLines gives the same count drawWrappedText will draw. The selected row's centre is
         // half a row down for one line, or a full row down for wrapped text.
         int lines = countLines(items[index], width, boldFont);
         drawWrappedText(items[index], textX, textY + extraHeight, graphics, width, boldFont, Graphics.HCENTER | Graphics.TOP);
         if (index == selected) {
            if (lines > 1) {
               selectedY = textY + extraHeight + rowHeight;
            } else {
               selectedY = textY + extraHeight + rowHeight / 2;
            }
         }

         // Each extra line of a wrapped row shifts every later row down by one row height.
         if (lines > 1) {
            extraHeight += rowHeight * (lines - 1);
         }
      }

      return selectedY;
   }

   /**
    * Draws arrow icon n, top-left anchored, from the images loaded in the constructor.
    */
   private static final void drawIcon(int icon, int x, int y, Graphics graphics) {
      graphics.drawImage(arrowImages[icon], x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the chosen rider's head and an animated bike in a framed box beside the rider setup
    * menu, then advances animFrame.
    */
   private static final void drawHeadAnimation(Graphics graphics) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      int rowHeight = boldFont.getHeight() + 3;
      // riderNameId is kept at 25 to 30 by adjustOption, so head is 0 to 5, matching the six heads
      // cut in the constructor.
      int head = GameCache.riderNameId - 25;
      graphics.drawImage(headImages[head], 139, 43 + rowHeight + 3, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(124, 96 + rowHeight, 47, 37);
      graphics.setColor(62, 90, 103);
      graphics.fillRect(125, 97 + rowHeight, 45, 35);
      // Car.flipped says whether this step is the mirrored half of the turn. The same frame is
      // then drawn with FLIP_HORIZONTAL.
      if (Car.flipped[animFrame]) {
         // Heads 0, 1 and 5 use the standard bike frames, and heads 2, 3 and 4 use the green ones.
         if (head != 0 && head != 1 && head != 5) {
            directGraphics.drawImage(greenBikeImages[Car.imageIndex[animFrame]], 128, 43 + rowHeight + 3 + 10 + 42, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
         } else {
            directGraphics.drawImage(bikeImages[Car.imageIndex[animFrame]], 128, 43 + rowHeight + 3 + 10 + 42, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
         }
      } else if (head != 0 && head != 1 && head != 5) {
         directGraphics.drawImage(greenBikeImages[Car.imageIndex[animFrame]], 128, 43 + rowHeight + 3 + 10 + 42, Graphics.TOP | Graphics.LEFT, 0);
      } else {
         directGraphics.drawImage(bikeImages[Car.imageIndex[animFrame]], 128, 43 + rowHeight + 3 + 10 + 42, Graphics.TOP | Graphics.LEFT, 0);
      }

      ++animFrame;
      if (animFrame >= 16) {
         animFrame = 0;
      }

   }

   /**
    * Loading-screen version of the bike animation. It always uses the standard frames, centred at
    * x 94 in a 47 x 37 box.
    */
   public static final void drawBikeAnimation(Graphics graphics) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(73, 120, 47, 37);
      graphics.setColor(62, 90, 103);
      graphics.fillRect(74, 121, 45, 35);
      if (Car.flipped[animFrame]) {
         directGraphics.drawImage(bikeImages[Car.imageIndex[animFrame]], 94, 122, Graphics.HCENTER | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
      } else {
         directGraphics.drawImage(bikeImages[Car.imageIndex[animFrame]], 94, 122, Graphics.HCENTER | Graphics.TOP, 0);
      }

      ++animFrame;
      if (animFrame >= 16) {
         animFrame = 0;
      }

   }

   // Race setup page: fixed positions per row, returns the centre line of the selected row.
   public static final int drawSubMenu(Graphics graphics, String[] items, int x, int y, int width, int height) {
      // Rows 2, 4 and 6 are the adjustable values (laps, track, opponents), which is why
      // keyPressed steps selected by 2 on this page. The arrows are drawn beside whichever one is
      // selected.
      itemCount = items.length;
      int rowHeight = boldFont.getHeight() + 3;
      int textY = 0;
      int extraHeight = 0;
      int selectedY = 0;
      int top = y + 5;
      int textX = x - 4;
      graphics.setColor(34, 69, 88);
      graphics.drawLine(26, top + rowHeight, 176, top + rowHeight);
      graphics.drawLine(26, top + rowHeight - 1, 176, top + rowHeight - 1);

      for(int index = 0; index < itemCount; ++index) {
         if (index == 0) {
            textX = 101;
            textY = top;
            graphics.setColor(215, 238, 250);
         } else if (index == 1) {
            textX = 81;
            textY = top + rowHeight + 7;
         } else if (index == 2) {
            // The laps value sits to the right of the laps label. Its x is the label width plus
            // 83.
            textX = boldFont.stringWidth(texts.lapsLabel()) + 55 + 28;
            textY = top + rowHeight + 7;
            if (selected == 2) {
               int arrowY = textY + 4;
               drawIcon(0, 101, arrowY, graphics);
               drawIcon(1, 131, arrowY, graphics);
            }
         } else if (index == 3) {
            textX = 101;
            textY = top + rowHeight * 2 + 3 + 8;
         } else if (index == 4) {
            textX = 101;
            textY = 114;
            if (selected == 4) {
               drawIcon(0, 32, 118, graphics);
               drawIcon(1, 158, 118, graphics);
            }
         } else if (index == 5) {
            textX = 101;
            textY = 134;
         } else if (index == 6) {
            textX = 101;
            textY = 151;
            if (selected == 6) {
               drawIcon(0, 84, 155, graphics);
               drawIcon(1, 108, 155, graphics);
            }
         }

         // The title keeps the pale blue set above. Other rows are white, or 0xFFCC33 when
         // selected.
         if (index != 0) {
            graphics.setColor(index != selected ? 16777215 : 16763955);
            // A locked track is grey (0xCCCCCC) whether or not it is selected.
            if (index == 4 && trackLocked) {
               graphics.setColor(13421772);
            }
         }

         int lines = countLines(items[index], width, boldFont);
         drawWrappedText(items[index], textX, textY + extraHeight, graphics, width, boldFont, Graphics.HCENTER | Graphics.TOP);
         if (index == selected) {
            if (lines > 1) {
               selectedY = textY + extraHeight + rowHeight;
            } else {
               selectedY = textY + extraHeight + rowHeight / 2;
            }
         }

         if (lines > 1) {
            extraHeight += rowHeight * (lines - 1);
         }
      }

      return selectedY;
   }

   /**
    * Draws a scrolling text page: the backdrop, a plain panel, the moving text from listBuffer,
    * and fixed up and down icons.
    */
   public static final void drawScrollPage(Graphics graphics) {
      itemCount = menuItems.length;
      int width = screenWidth - 40;
      int height = contentHeight - 38;
      graphics.setClip(0, 38, 176, screenHeight - 38 - 17);
      graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(123, 150, 164);
      graphics.fillRect(38, 18, screenWidth - 38, screenHeight - 36);
      // The other-games page (20) puts a bold title at the top and starts the list 13 px lower to
      // leave room for it.
      if (state != 20) {
         drawScrollMenu(graphics, menuItems, 40, 38, width, height);
         drawIcon(2, centerX - 4, 40, graphics);
         drawIcon(3, centerX - 4, contentHeight - 10, graphics);
      } else {
         graphics.setFont(normalFont);
         drawScrollMenu(graphics, menuItems, 40, 51, width, height - 13);
         graphics.setFont(boldFont);
         graphics.drawString(texts.climberLabel(), centerX, 40, Graphics.HCENTER | Graphics.TOP);
         drawIcon(2, centerX - 4, 53, graphics);
         drawIcon(3, centerX - 4, contentHeight - 10, graphics);
      }

      graphics.setClip(0, 0, screenWidth, contentHeight);
   }

   // Scrolls the prerendered list buffer one pixel per frame, turning at either end.
   public static final void drawScrollMenu(Graphics graphics, String[] items, int x, int y, int width, int height) {
      itemCount = items.length;
      normalFont.getHeight();
      // The offset bounces between 0 and -listEndY on page 20, or -(listEndY + 20) elsewhere.
      // Example: with listEndY 400, a credits page turns back down at -420 and back up just past
      // 0.
      if (state == 20) {
         if (scrollOffset < -listEndY) {
            scrollUp = true;
         } else if (scrollOffset > 0) {
            scrollUp = false;
         }
      } else if (scrollOffset < -(listEndY + 20)) {
         scrollUp = true;
      } else if (scrollOffset > 0) {
         scrollUp = false;
      }

      // One pixel per paint, and paint runs about every 100 ms, so the text moves about 10 px per
      // second.
      scrollOffset += scrollUp ? 1 : -1;
      // A 15 px margin is clipped at the top and bottom of the text area.
      graphics.setClip(x, y + 15, width, height - 30);
      graphics.translate(0, scrollOffset);
      graphics.setColor(255, 255, 255);
      graphics.drawImage(listBuffer, x, y, Graphics.TOP | Graphics.LEFT);
      graphics.translate(0, -scrollOffset);
      graphics.setClip(0, 0, screenWidth, contentHeight);
   }

   /**
    * Draws menuItems as rows 4 px taller than a line. The selected row gets a dark bar with black
    * edges, and wrapped rows push later rows down.
    */
   public static final void drawWrappedItems(Graphics graphics, int x, int y, int width) {
      itemCount = menuItems.length;
      int lineHeight = boldFont.getHeight();
      int rowHeight = lineHeight + 4;
      int extraHeight = 0;

      for(int index = 0; index < itemCount; ++index) {
         int rowY = y + rowHeight * index;
         if (index == selected) {
            int lines = countLines(menuItems[index], width, boldFont);
            int boxExtra = 0;
            // A wrapped selected row gets a bar taller by one line height for each extra line.
            if (lines > 1) {
               boxExtra = 0 + lineHeight * (lines - 1);
            }

            graphics.setColor(46, 85, 105);
            if (lines > 1) {
               graphics.fillRect(0, rowY + extraHeight + 1, screenWidth, 20 + boxExtra);
               graphics.setColor(0, 0, 0);
               graphics.drawLine(0, rowY + extraHeight + 1, screenWidth, rowY + extraHeight + 1);
               graphics.drawLine(0, rowY + boxExtra + 20 + 1 + extraHeight, screenWidth, rowY + boxExtra + 20 + extraHeight + 1);
            } else {
               graphics.fillRect(0, rowY + extraHeight - 1, screenWidth, 20);
               graphics.setColor(0, 0, 0);
               graphics.drawLine(0, rowY + extraHeight - 1, screenWidth, rowY + extraHeight - 1);
               graphics.drawLine(0, rowY + extraHeight + 20 - 1, screenWidth, rowY + extraHeight + 20 - 1);
            }

            graphics.setColor(255, 255, 255);
            int drawnLines;
            if ((drawnLines = drawWrappedText(menuItems[index], 40, rowY + extraHeight + 3, graphics, width, boldFont, Graphics.TOP | Graphics.LEFT)) > 1) {
               extraHeight += lineHeight * (drawnLines - 1);
            }
         } else if (state != 5 && state != 13 || RaceData.currentRound != 0) {
            // With the season complete, the season page's first row is the season-complete title,
            // drawn in lavender.
            if (RaceData.currentRound == GameCache.roundCount && state == 13 && index == 0) {
               graphics.setColor(220, 210, 250);
               int drawnLines;
               if ((drawnLines = drawWrappedText(menuItems[index], 40, rowY + extraHeight + 3, graphics, width, boldFont, Graphics.TOP | Graphics.LEFT)) > 1) {
                  extraHeight += lineHeight * (drawnLines - 1);
               }
            } else {
               graphics.setColor(255, 255, 255);
               int drawnLines;
               if ((drawnLines = drawWrappedText(menuItems[index], 40, rowY + extraHeight + 3, graphics, width, boldFont, Graphics.TOP | Graphics.LEFT)) > 1) {
                  extraHeight += lineHeight * (drawnLines - 1);
               }
            }
         } else {
            graphics.setColor(192, 192, 192);
            int drawnLines;
            if ((drawnLines = drawWrappedText(menuItems[index], 40, rowY + extraHeight + 3, graphics, width, boldFont, Graphics.TOP | Graphics.LEFT)) > 1) {
               extraHeight += lineHeight * (drawnLines - 1);
            }
         }
      }

   }

   /**
    * Paints intro screen 0 to 4 full-screen on white, or on dark grey for screen 2. Image errors
    * are ignored, so a missing image leaves the plain fill.
    */
   public static final void drawSplash(Graphics graphics, int screen) {
      if (screen != 2) {
         graphics.setColor(255, 255, 255);
      } else {
         graphics.setColor(41, 41, 41);
      }

      graphics.fillRect(0, 0, screenWidth, screenHeight);

      try {
         if (screen == 0) {
            Image logo;
            if ((logo = Image.createImage("/kuju.png")) != null) {
               graphics.drawImage(logo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
         } else if (screen == 1) {
            Image logo;
            if ((logo = Image.createImage("/kuju.png")) != null) {
               graphics.drawImage(logo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            // Sounds are loaded during screen 1, and the engine sound starts here as the menu
            // music.
            GameCache.soundPlayer.loadSounds();
            GameCache.soundPlayer.playSound(SoundManager.SOUND_ENGINE);
         } else if (screen == 2) {
            Image logo;
            if ((logo = Image.createImage("/caveman_logo.png")) != null) {
               graphics.drawImage(logo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
         } else if (screen == 3) {
            Image fimLogo = Image.createImage("/FIM_logo_large.png");
            Image mx1Logo = Image.createImage("/MX1_logo.png");
            Image copyright = Image.createImage("/Copyright.png");
            graphics.setColor(0);
            graphics.setFont(boldFont);
            graphics.drawString(texts.officiallyLicensedLabel(), screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(texts.productLabel(), screenWidth / 2, 55, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(texts.copyrightLabel(), screenWidth / 2, screenHeight / 4 * 3 + 24, Graphics.HCENTER | Graphics.TOP);
            // The three logos are drawn only when all three images are present. The texts above
            // are drawn either way.
            if (mx1Logo != null && fimLogo != null && copyright != null) {
               graphics.drawImage(fimLogo, screenWidth / 4, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
               graphics.drawImage(mx1Logo, screenWidth / 4 * 3, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
               graphics.drawImage(copyright, screenWidth / 2, screenHeight / 4 * 3, Graphics.HCENTER | Graphics.VCENTER);
            }
         } else {
            Image splash;
            if (screen == 4 && (splash = Image.createImage("/splash_screen2.png")) != null) {
               graphics.drawImage(splash, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Changes the option under the selection by delta (-1 for left, +1 for right) on rider setup
    * (12) or quick-race setup (7), then rebuilds the menu so the new value shows.
    */
   private static final void adjustOption(int delta) {
      if (state == 12) {
         if (selected == 3) {
            // Rider (riderNameId 25 to 30) and team (teamNameId 70 to 75) both have six values and
            // step and wrap together. A rider stays paired with the same team.
            GameCache.riderNameId += delta;
            GameCache.teamNameId += delta;
            if (GameCache.riderNameId > 30) {
               GameCache.riderNameId = 25;
            } else if (GameCache.riderNameId < 25) {
               GameCache.riderNameId = 30;
            }

            // The rider's name id is riderNameId + 51, which is 76 to 81. Continuing a
            // championship reverses this (riderNameId = playerTag - 51).
            GameCache.playerNameId = GameCache.riderNameId + 51;
            // Example: riderNameId 30 stepped by +1 becomes 31 and wraps to 25. playerNameId is
            // then 76, and teamNameId goes from 75 to 76 and wraps to 70.
            GameCache.playerName = texts.rosterLine(GameCache.playerNameId);
            if (GameCache.teamNameId > 75) {
               GameCache.teamNameId = 70;
            } else if (GameCache.teamNameId < 70) {
               GameCache.teamNameId = 75;
            }

            GameCache.teamName = texts.teamLine(GameCache.teamNameId);
         } else if (selected == 6) {
            // Laps are clamped to 2..9 and do not wrap, so pressing right at 9 stays at 9.
            GameCache.totalLaps += delta;
            if (GameCache.totalLaps > 9) {
               GameCache.totalLaps = 9;
            } else if (GameCache.totalLaps < 2) {
               GameCache.totalLaps = 2;
            }
         }

         menuItems = buildMenu();
      } else if (state == 7) {
         if (selected == 2) {
            GameCache.totalLaps += delta;
            if (GameCache.totalLaps > 9) {
               GameCache.totalLaps = 9;
            } else if (GameCache.totalLaps < 2) {
               GameCache.totalLaps = 2;
            }
         } else if (selected == 4) {
            // Tracks are clamped to ids 12 to 24. Locking compares the track's index (id - 12)
            // with the current round, so at round 2 ids 12 to 14 are unlocked and id 15 is locked.
            GameCache.trackNameId += delta;
            if (GameCache.trackNameId > 24) {
               GameCache.trackNameId = 24;
            } else if (GameCache.trackNameId < 12) {
               GameCache.trackNameId = 12;
            }

            if (GameCache.trackNameId - 12 > RaceData.currentRound) {
               trackLocked = true;
            } else {
               trackLocked = false;
            }

            GameCache.trackName = texts.countryLine(GameCache.trackNameId);
         } else if (selected == 6) {
            // Opponents are clamped to 0..5.
            GameCache.opponentCount += delta;
            if (GameCache.opponentCount > 5) {
               GameCache.opponentCount = 5;
            } else if (GameCache.opponentCount < 0) {
               GameCache.opponentCount = 0;
            }
         }

         menuItems = buildMenu();
      }

   }

   /**
    * Handles keys in two passes. The first moves the selection or scroll offsets for the current
    * page, and the second acts on confirm and back keys, usually by switching state and rebuilding
    * menuItems. FullCanvas key codes: -1 up, -2 down, -3 left, -4 right, -5 select, -6 left soft
    * key, -7 right soft key.
    */
   public final void keyPressed(int keyCode) {
      int maxScroll;
      switch(state) {
      case 4:
      case 18:
         // The best-times and key tables scroll by whole rows between 0 and -(12 - visibleRows).
         maxScroll = 12 - visibleRows;
         if (keyCode == -2) {
            --scrollOffset;
            if (scrollOffset < -maxScroll) {
               scrollOffset = -maxScroll;
            }
         } else if (keyCode == -1) {
            ++scrollOffset;
            if (scrollOffset > 0) {
               scrollOffset = 0;
            }
         }
         break;
      case 5:
      case 13:
         // On a completed season, row 0 is a title, so the selection is kept between 1 and the
         // last row.
         if (RaceData.currentRound == GameCache.roundCount && state == 13) {
            if (keyCode == -1) {
               --selected;
               if (selected < 1) {
                  selected = 1;
               }
            } else if (keyCode == -2) {
               ++selected;
               if (selected > itemCount - 1) {
                  selected = itemCount - 1;
               }
            }
         } else if (RaceData.currentRound != 0) {
            if (keyCode == -1) {
               --selected;
               if (selected < 0) {
                  selected = 0;
               }
            } else if (keyCode == -2) {
               ++selected;
               if (selected > itemCount - 1) {
                  selected = itemCount - 1;
               }
            }
         }
         break;
      // Quick-race setup moves between the value rows 2, 4 and 6 in steps of 2. Left and right
      // change the selected value.
      case 7:
         if (keyCode == -1) {
            selected -= 2;
            if (selected <= 2) {
               selected = 2;
            }
         } else if (keyCode == -2) {
            selected += 2;
            if (selected >= 6) {
               selected = 6;
            }
         }

         if (keyCode == -3) {
            adjustOption(-1);
         } else if (keyCode == -4) {
            adjustOption(1);
         }
         break;
      case 10:
      case 11:
      case 20:
         if (keyCode == -2) {
            scrollUp = true;
         } else if (keyCode == -1) {
            scrollUp = false;
         }
         break;
      // Up and down both toggle between the rider row (3) and the laps row (6). The collection
      // after each change follows the name lookups in adjustOption.
      case 12:
         if (keyCode == -1 || keyCode == -2) {
            if (selected == 3) {
               selected = 6;
            } else {
               selected = 3;
            }
         }

         if (keyCode == -3) {
            adjustOption(-1);
            System.gc();
         } else if (keyCode == -4) {
            adjustOption(1);
            System.gc();
         }
         break;
      case 15:
      case 16:
      case 19:
         // With fewer opponents than visibleRows, every post-race row fits in view, so only
         // horizontal scrolling is handled.
         if (state == 19 && GameCache.opponentCount < visibleRows) {
            if (keyCode == -3) {
               ++columnOffset;
               if (columnOffset >= 0) {
                  columnOffset = 0;
               }
            } else if (keyCode == -4) {
               --columnOffset;
               if (columnOffset * 20 <= columnMinOffset) {
                  ++columnOffset;
               }
            }
         } else {
            // Rows scroll up to 0. Columns use the same 20 px steps and stop short of
            // columnMinOffset, as in drawTable.
            if (keyCode == -1) {
               ++scrollOffset;
               if (scrollOffset >= 0) {
                  scrollOffset = 0;
               }
            } else if (keyCode == -2) {
               --scrollOffset;
               // Down scrolling is limited by opponentCount. Leaving the championship page sets
               // opponentCount from maxOpponents first.
               if (scrollOffset <= -(GameCache.opponentCount - visibleRows)) {
                  scrollOffset = -(GameCache.opponentCount - visibleRows);
               }
            }

            if (keyCode == -3) {
               ++columnOffset;
               if (columnOffset >= 0) {
                  columnOffset = 0;
               }
            } else if (keyCode == -4) {
               --columnOffset;
               if (columnOffset * 20 <= columnMinOffset) {
                  ++columnOffset;
               }
            }
         }
         break;
      // Plain list pages move the selection by one and clamp it to 0..itemCount - 1.
      default:
         if (keyCode == -1) {
            --selected;
            if (selected < 0) {
               selected = 0;
            }
         } else if (keyCode == -2) {
            ++selected;
            if (selected > itemCount - 1) {
               selected = itemCount - 1;
            }
         }
      }

      switch(state) {
      case 1:
         // Any key skips to the next intro screen.
         ++introFrame;
         // Restarting lastFrameTime gives the next intro screen its full delay from the moment it
         // is shown.
         lastFrameTime = System.currentTimeMillis();
         if (introFrame >= introFrameCount) {
            introFrame = 0;
            state = 2;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 2:
         // Both the select key and the left soft key confirm. Main-menu rows 0 to 5 open quick
         // race, season, options, best times, help and the quit prompt.
         if (keyCode == -6 || keyCode == -5) {
            if (selected == 0) {
               state = 7;
               // A quick race always starts on the first track (id 12).
               GameCache.quickRace = true;
               GameCache.trackNameId = 12;
               GameCache.trackName = texts.countryLine(12);
               selected = 0;
               stateChanged = true;
               menuItems = buildMenu();
            } else if (selected == 1) {
               state = 5;
               GameCache.quickRace = false;
               stateChanged = true;
               menuItems = buildMenu();
            } else if (selected == 2) {
               state = 8;
               stateChanged = true;
               menuItems = buildMenu();
            } else if (selected == 3) {
               state = 4;
               scrollOffset = 0;
               stateChanged = true;
               menuItems = buildMenu();
            } else if (selected == 4) {
               state = 3;
               stateChanged = true;
               menuItems = buildMenu();
            } else if (selected == 5) {
               state = 6;
               stateChanged = true;
               menuItems = buildMenu();
            }
         } else if (keyCode == -7) {
            // The right soft key on the main menu (shown as exit) opens the quit prompt.
            state = 6;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 3:
         if (keyCode == -6 || keyCode == -5) {
            if (selected == 0) {
               state = 11;
               stateChanged = true;
               menuItems = buildMenu();
            } else if (selected == 1) {
               state = 10;
               stateChanged = true;
               menuItems = buildMenu();
            } else if (selected == 2) {
               state = 20;
               stateChanged = true;
               menuItems = buildMenu();
            }
         } else if (keyCode == -7) {
            state = 2;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 4:
         if (keyCode == -6 || keyCode == -5) {
            // Remembers the table page so that back from the key page returns to it.
            savedState = state;
            state = 18;
            stateChanged = true;
            menuItems = buildMenu();
         } else if (keyCode == -7) {
            state = 2;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 5:
         if (keyCode == -6 || keyCode == -5) {
            if (selected == 0) {
               // A new championship goes to the rider page directly when seasonRound is 0.
               // Otherwise it first shows the new-season warning (21).
               state = GameCache.seasonRound == 0 ? (byte)12 : (byte)21;
               stateChanged = true;
               menuItems = buildMenu();
               GameCache.trackName = GameCache.stringTable.countryLine(12 + RaceData.currentRound);
            } else if (selected == 1) {
               // Continuing restores laps and rider from the saved championship. The rider's
               // playerNameId and riderNameId keep their +51 relation.
               if (RaceData.currentRound != 0 && !GameCache.quickRace) {
                  GameCache.totalLaps = RaceData.lapCount;
                  GameCache.playerNameId = RaceData.playerTag;
                  GameCache.playerName = GameCache.stringTable.rosterLine(RaceData.playerTag);
                  GameCache.riderNameId = RaceData.playerTag - 51;
               }

               state = 13;
               stateChanged = true;
               menuItems = buildMenu();
               GameCache.trackName = GameCache.stringTable.countryLine(12 + RaceData.currentRound);
            }
         } else if (keyCode == -7) {
            state = 2;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 6:
         if (keyCode == -6 || keyCode == -5) {
            game.exitGame();
         } else if (keyCode == -7) {
            state = 2;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 7:
         if (keyCode == -6 || keyCode == -5) {
            // Starting a race goes through the loading page (0). lastState records the origin for
            // the loader and showRace, and animFrame 6 sets the loading bike's first frame.
            lastState = state;
            state = 0;
            System.gc();
            stateChanged = true;
            animFrame = 6;
         } else if (keyCode == -7) {
            state = 2;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 8:
         if (keyCode == -6 || keyCode == -5) {
            if (selected == 0) {
               // soundEnabled is the flag behind the first options row. It also starts or stops
               // the menu music here.
               GameCache.soundEnabled = !GameCache.soundEnabled;
               if (GameCache.soundEnabled) {
                  GameCache.soundPlayer.playSound(SoundManager.SOUND_ENGINE);
               } else {
                  GameCache.soundPlayer.stopSound(SoundManager.SOUND_ENGINE);
               }
            } else if (selected == 1) {
               GameCache.weatherEnabled = !GameCache.weatherEnabled;
            } else if (selected == 2) {
               state = 17;
               stateChanged = true;
               menuItems = buildMenu();
            }

            // Rebuilt after any choice so the toggled sound or weather label shows its new value.
            menuItems = buildMenu();
         } else if (keyCode == -7) {
            state = 2;
            stateChanged = true;
            // Leaving options calls RaceData.saveSettings().
            RaceData.saveSettings();
            menuItems = buildMenu();
         }
         break;
      case 10:
      case 11:
      case 20:
         if (keyCode == -7) {
            state = 3;
            stateChanged = true;
            // The prerendered list is dropped on leaving, and entering any scroll page builds a
            // new one.
            listBuffer = null;
            menuItems = buildMenu();
            System.gc();
         }
         break;
      case 12:
         if (keyCode == -6 || keyCode == -5) {
            // The laps chosen here are the ones CONTINUE CURRENT SEASON restores.
            RaceData.lapCount = GameCache.totalLaps;
            state = 13;
            stateChanged = true;
            menuItems = buildMenu();
         } else if (keyCode == -7) {
            state = 5;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 13:
         if (keyCode == -6 || keyCode == -5) {
            // The tables and their scroll limits read opponentCount, so it is set from maxOpponents
            // before any choice on this page.
            GameCache.opponentCount = GameCache.maxOpponents;
            if (selected == 0) {
               // Starting the next championship race also goes through the loading page, with the
               // season page as origin.
               lastState = state;
               state = 0;
               System.gc();
               stateChanged = true;
               animFrame = 6;
            } else if (selected == 1) {
               scrollOffset = 0;
               columnOffset = 0;
               state = 15;
               stateChanged = true;
               menuItems = buildMenu();
            } else if (selected == 2) {
               scrollOffset = 0;
               columnOffset = 0;
               state = 16;
               stateChanged = true;
               menuItems = buildMenu();
            }
         } else if (keyCode == -7) {
            state = 5;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 15:
         if (keyCode == -6 || keyCode == -5) {
            savedState = state;
            state = 18;
            stateChanged = true;
            menuItems = buildMenu();
         } else if (keyCode == -7) {
            state = 13;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 16:
         if (keyCode == -7) {
            state = 13;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 17:
         if (keyCode == -6 || keyCode == -5) {
            // Confirming the erase prompt calls RaceData.resetStore, then both answers return to
            // options.
            RaceData.resetStore();
            state = 8;
            stateChanged = true;
            menuItems = buildMenu();
         } else if (keyCode == -7) {
            state = 8;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 18:
         if (keyCode == -7) {
            // Back from the key page returns to whichever table opened it.
            state = savedState;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 19:
         if (keyCode == -6 || keyCode == -5) {
            // After the results, a quick race returns to the main menu and a championship race to
            // the season page, with the track name moved on to the current round.
            state = GameCache.quickRace ? (byte)2 : (byte)13;
            GameCache.trackName = GameCache.stringTable.countryLine(12 + RaceData.currentRound);
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      case 21:
         if (keyCode == -6 || keyCode == -5) {
            // Confirming the warning starts a new season before the rider setup page opens.
            RaceData.startNewSeason();
            state = 12;
            stateChanged = true;
            menuItems = buildMenu();
            GameCache.trackName = GameCache.stringTable.countryLine(12 + RaceData.currentRound);
         } else if (keyCode == -7) {
            state = 5;
            stateChanged = true;
            menuItems = buildMenu();
         }
         break;
      default:
         break;
      }

      // Every key marks the page for a redraw, which the pages with repaintNeeded checks depend
      // on.
      repaintNeeded = true;
   }

   /**
    * Repaint loop for this canvas. It asks for a repaint, then sleeps so that each frame takes
    * about 100 ms, and frees this canvas's shared resources once running is cleared by the race
    * handover.
    */
   public final void run() {
      lastFrameTime = System.currentTimeMillis();

      while(running) {
         long frameStart = System.currentTimeMillis();
         repaint();
         long elapsed;
         // Example: if repaint returns after 30 ms, the thread sleeps 70 ms. A frame that takes
         // 100 ms or more goes on with no sleep.
         if ((elapsed = System.currentTimeMillis() - frameStart) < 100L) {
            try {
               Thread.sleep(100L - elapsed);
            } catch (Exception e) {
            }
         }
      }

      // Only reached after the loop ends, so this cleanup always runs. It nulls the fonts, the
      // game reference and the list buffer, and the next constructor recreates the fonts.
      if (!running) {
         smallFont = null;
         normalFont = null;
         boldFont = null;
         game = null;
         listBuffer = null;
         System.gc();
      }

   }

   /**
    * Returns the rows for the current state from the string table and the current settings. States
    * without a list (loading, intro, tables, results, warning) get null.
    */
   private static final String[] buildMenu() {
      String[] items = null;
      switch(state) {
      case 2:
         items = new String[6];
         items[0] = texts.quickRaceTitle();
         items[1] = texts.seasonTitle();
         items[2] = texts.optionsTitle();
         items[3] = texts.bestTimesTitle();
         items[4] = texts.helpTitle();
         items[5] = texts.quitTitle();
         break;
      case 3:
         items = new String[3];
         items[0] = texts.helpTitle();
         items[1] = texts.creditsTitle();
         items[2] = texts.otherGamesTitle();
         break;
      case 4:
         items = new String[1];
         items[0] = texts.bestTimesTitle();
         break;
      case 5:
         items = new String[2];
         items[0] = texts.startNewSeasonTitle();
         items[1] = texts.continueSeasonTitle();
         break;
      case 6:
      case 17:
         items = new String[1];
         items[0] = texts.areYouSureTitle();
         break;
      case 7:
         items = new String[7];
         items[0] = texts.quickRaceTitle();
         items[1] = texts.lapsLabel();
         items[2] = String.valueOf(GameCache.totalLaps);
         items[3] = texts.tracksNameLabel();
         items[4] = GameCache.trackName;
         items[5] = texts.opponentsLabel();
         items[6] = String.valueOf(GameCache.opponentCount);
         break;
      case 8:
         items = new String[3];
         items[0] = GameCache.soundEnabled ? texts.soundOnTitle() : texts.soundOffTitle();
         items[1] = GameCache.weatherEnabled ? texts.weatherOnTitle() : texts.weatherOffTitle();
         items[2] = texts.eraseAllDataTitle();
         break;
      case 10:
         items = new String[26];

         for(int tip = 44, index = 0; tip <= 69; ++tip, ++index) {
            items[index] = texts.creditLine(tip);
         }
         break;
      case 11:
         items = new String[12];

         for(int line = 0, index = 0; line <= 11; ++line, ++index) {
            items[index] = texts.helpLine(line);
         }
         break;
      case 12:
         items = new String[7];
         items[0] = texts.riderSelectTitle();
         items[1] = texts.riderLabel();
         items[2] = GameCache.playerName;
         items[3] = texts.teamLabel();
         items[4] = GameCache.teamName;
         items[5] = texts.lapsLabel();
         items[6] = String.valueOf(GameCache.totalLaps);
         break;
      case 13:
         // The season page has three forms: before the first round, mid-season, and complete.
         // Mid-season, the results row names the previous track, so at currentRound 3 it appends
         // countryLine(14).
         if (RaceData.currentRound == 0) {
            items = new String[3];
            items[0] = texts.startNextRaceTitle();
            items[1] = texts.viewLeagueTitle();
            items[2] = texts.viewLastResultsTitle();
         } else if (RaceData.currentRound != GameCache.roundCount) {
            items = new String[3];
            items[0] = texts.startNextRaceTitle();
            items[1] = texts.viewLeagueTitle();
            items[2] = texts.viewLastResultsTitle() + " - " + texts.countryLine(12 + RaceData.currentRound - 1);
         } else {
            items = new String[3];
            items[0] = texts.seasonCompleteTitle();
            items[1] = texts.viewLeagueTitle();
            items[2] = texts.viewLastResultsTitle();
         }
         break;
      case 20:
         items = new String[1];
         items[0] = texts.missionDescription();
         break;
      default:
         break;
      }

      return items;
   }

   // Prerenders the current text list into an off-screen image for smooth scrolling.
   private static final void buildListBuffer() {
      // The buffer is fixed at 620 px tall and painted in the panel colour, so drawScrollMenu can
      // copy it behind the clip.
      listBuffer = Image.createImage(screenWidth - 40, 620);
      Graphics bufferGraphics = listBuffer.getGraphics();
      itemCount = menuItems.length;
      int width = screenWidth - 40;
      int rowHeight = normalFont.getHeight() + 3;
      // Text starts two rows down. textOffset then grows by one row for each extra line a wrapped
      // item takes.
      int textOffset = rowHeight * 2;
      bufferGraphics.setColor(123, 150, 164);
      bufferGraphics.fillRect(0, 0, screenWidth - 40, 620);
      bufferGraphics.setColor(255, 255, 255);

      for(int index = 0; index < itemCount; ++index) {
         int rowY = rowHeight * index;
         int lines = countLines(menuItems[index], width, normalFont);
         int drawnLines = drawWrappedText(menuItems[index], 0, rowY + textOffset, bufferGraphics, width, normalFont, Graphics.TOP | Graphics.LEFT);
         if (lines > 1) {
            textOffset += rowHeight * (lines - 1);
         }

         if (index == itemCount - 1) {
            // listEndY is the top of the last item's first line plus its drawn lines' height.
            // Example: rowHeight 15, font height 12, 26 one-line items: the last row is at 375,
            // textOffset is 30, so listEndY = 375 + 30 + 12 = 417.
            listEndY = rowY + textOffset - rowHeight * (drawnLines - 1) + drawnLines * normalFont.getHeight();
         }
      }

   }

   /**
    * Counts the lines drawWrappedText would use for text in width, with the same break rules. Text
    * narrower than width is one line. Otherwise the prefix up to each space is measured, and a
    * line ends at the last space that still fit.
    */
   private static final int countLines(String text, int width, Font font) {
      int textWidth = font.stringWidth(text);
      int lines = 0;
      int breakAt = 0;
      int lineStart = 0;
      if (textWidth >= width) {
         int space;
         do {
            if ((space = text.indexOf(" ", breakAt)) == -1) {
               ++lines;
            } else if (font.stringWidth(text.substring(lineStart, space + 1)) < width) {
               breakAt = space + 1;
            } else {
               // If not even the first word fit, the break is placed after it, so that word takes
               // a line of its own.
               if (breakAt == 0) {
                  breakAt = space + 1;
               }

               lineStart = breakAt;
               ++lines;
            }
         } while(space != -1);

         return lines;
      } else {
         return 1;
      }
   }

   /**
    * Draws text wrapped to width, one font height per line from y, with the anchor given, and
    * returns the line count. It breaks at spaces like countLines, so both agree on the same text,
    * font and width.
    */
   private static final int drawWrappedText(String text, int x, int y, Graphics graphics, int width, Font font, int anchor) {
      int lines = 0;
      int lineStart = 0;
      int breakAt = 0;
      graphics.setFont(font);
      int textWidth;
      if ((textWidth = font.stringWidth(text)) >= width) {
         int space;
         do {
            if ((space = text.indexOf(" ", breakAt)) == -1) {
               // The final line is drawn from lineStart to the end of the text.
               graphics.drawString(text.substring(lineStart), x, y + lines * font.getHeight(), anchor);
               ++lines;
            } else if (font.stringWidth(text.substring(lineStart, space + 1)) < width) {
               // The current line still fits up to this space, so the break point moves past it
               // and the search continues from there.
               breakAt = space + 1;
            } else {
               if (breakAt == 0) {
                  breakAt = space + 1;
               }

               // The prefix that fit becomes a line, and the next line starts at that break.
               graphics.drawString(text.substring(lineStart, breakAt), x, y + lines * font.getHeight(), anchor);
               lineStart = breakAt;
               ++lines;
            }
         } while(space != -1);

         return lines;
      } else {
         graphics.drawString(text, x, y, anchor);
         return 1;
      }
   }

   // Formats a tick count (500 ticks per second) as minutes"seconds.
   public static final String formatTime(int ticks) {
      int[] parts = new int[]{0, 0};
      // Example: 45000 ticks is 90 s, which gives 1 minute and 30 seconds, or 1"30. 32500 ticks is
      // 65 s, which gives 1"05, with a zero padded in for seconds below 10.
      parts[0] = ticks / 500 / 60;
      parts[1] = ticks / 500 % 60;
      // More than 100 minutes is shown as 0"00.
      if (parts[0] > 100) {
         parts[0] = 0;
         parts[1] = 0;
         return "0\"00";
      } else {
         return parts[1] < 10 ? String.valueOf(parts[0]) + "\"0" + String.valueOf(parts[1]) : String.valueOf(parts[0]) + "\"" + String.valueOf(parts[1]);
      }
   }

   /**
    * These getters give ResourceLoader the screen size for the race screen, the page that started
    * the load, and the string table for track names.
    */
   public static final int getContentHeight() {
      return contentHeight;
   }

   public static final int getScreenWidth() {
      return screenWidth;
   }

   public static final byte getLastState() {
      return lastState;
   }

   public static final Strings getTexts() {
      return texts;
   }
}
