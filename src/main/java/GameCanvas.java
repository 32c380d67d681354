/*
 * Full-screen MIDP canvas that turns key, soft-key command and pointer events into shared static
 * input state that other code polls. It forwards painting, resize and show/hide callbacks to
 * GameState and Main. Key presses go through mapKeyPress, which writes a movement code to action
 * and a broader code to gameAction; a key release clears only action. Pointer callbacks track the
 * current point and the accumulated drag distance, then set a tap or swipe flag when the pointer
 * is released. sizeChanged enforces an orientation lock by marking the state as wrong and
 * resetting the game through Main.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements CommandListener
{

  /**
   * action holds the movement code of the held key (1 right, 2 left, 3 up, 4 down, 0 none). It is
   * zeroed at the start of every mapping and on any key release.
   */
  public static int action, softLeftKey,
      softRightKey,
      okKey,
      altCancelKey, screenWidth, screenHeight;

  public static boolean repeatBlocked, pointerHeld, dragging, tapped, swiped;

  public static int pointerX, pointerY, dragDx, dragDy, dragDistance;

  /**
   * gameAction keeps the last mapped code, which adds 5 for fire, 6 for left soft or OK, 7 for
   * right soft or alt cancel and 8 for any other key. Unlike action, it is not cleared on release.
   */
  public static int dragThreshold,
      gameAction;

  /**
   * touchZone is set to 1 or 2 by a corner tap; in this class only keys '7' and '9' set it back to
   * 0.
   */
  public static int touchZone;

  // Soft key commands.
  static Command leftCommand, rightCommand;

  /**
   * Sets the default key codes and the 8-pixel drag threshold. The commands get blank labels and
   * reach the screen only through addCommands.
   */
  static
  {
    action = 0;
    repeatBlocked = false;
    touchZone = 0;
    softLeftKey = -6;
    softRightKey = -7;
    okKey = 21;
    altCancelKey = 22;
    dragThreshold = 8;

    leftCommand = new Command(" ", Command.OK, 1);
    rightCommand = new Command(" ", Command.SCREEN, 2);
  }

  public GameCanvas()
  {
    setFullScreenMode(true);
  }

  /** Repaints and waits until the paint has been done. */
  public final void flush()
  {
    repaint();
    // serviceRepaints blocks until the queued paint has run, so the screen is up to date when
    // flush returns.
    serviceRepaints();
  }

  public final void paint(Graphics g)
  {
    // Layers are painted in order: the game first, then the HUD, then the overlay on top.
    GameState.paint(g);
    if (GameState.hudVisible)
      Hud.paint(g);
    if (GameState.overlayVisible)
      GameState.paintOverlay(g);
  }

  /** Registers the soft key commands. */
  public final void addCommands()
  {
    addCommand(leftCommand);
    addCommand(rightCommand);
    setCommandListener(this);
  }

  // -------------------------------------------------------------------------
  // Key events
  // -------------------------------------------------------------------------

  protected final void keyPressed(int keyCode)
  {
    mapKeyPress(keyCode, true, this);
  }

  protected final void keyRepeated(int keyCode)
  {
    // While repeatBlocked is set, a held key acts as a single press. Repeats go through
    // mapKeyRepeat, which handles only directions.
    if (!GameCanvas.repeatBlocked)
      mapKeyRepeat(keyCode, true, this);
  }

  protected final void keyReleased(int keyCode)
  {
    GameCanvas.action = 0;
  }

  /** Dispatch soft key commands as synthetic key events. */
  public final void commandAction(Command c, Displayable d)
  {
    // Routing through keyPressed sends the soft-key commands through the same mapping as the
    // physical soft key codes.
    if (c == leftCommand)
      keyPressed(softLeftKey);
    else if (c == rightCommand)
      keyPressed(softRightKey);
  }

  // -------------------------------------------------------------------------
  // Pointer / touch events
  // -------------------------------------------------------------------------

  protected final void pointerPressed(int x, int y)
  {
    pointerX = x;
    pointerY = y;
    pointerHeld = true;
    // A new press clears the previous gesture's result. In this class, tapped and swiped stay set
    // after release until the next press.
    tapped = swiped = dragging = false;
    dragDistance = dragDx = dragDy = 0;
  }

  protected final void pointerDragged(int x, int y)
  {
    dragDx += x - pointerX;
    dragDy += y - pointerY;
    // Distance is the sum of absolute steps, not the net displacement. For example, moves of (3,4)
    // and then (7,0) give 7 and then 14; 14 passes the threshold of 8 and starts dragging. dragDx
    // and dragDy hold the net offset.
    dragDistance += Math.abs(x - pointerX) + Math.abs(y - pointerY);
    if (dragDistance > dragThreshold)
      dragging = true;
    pointerX = x;
    pointerY = y;
  }

  protected final void pointerReleased(int x, int y)
  {
    pointerHeld = false;
    // Any release that did not move past the threshold counts as a tap.
    if (dragging && dragDistance > dragThreshold)
    {
      swiped = true;
    }
    else
    {
      tapped = true;
      if (GameState.cornerTapsEnabled)
      {
        // Corner zones are 30-pixel squares at the top left and top right, measured against
        // Main.screenWidth.
        if (x < 30 && y < 30)
        {
          touchZone = 1; // top left corner
        }
        else if (x > Main.screenWidth - 30 && y < 30)
        {
          touchZone = 2; // top right corner
        }
      }
    }
    dragging = false;
  }

  // -------------------------------------------------------------------------
  // Key mapping
  // -------------------------------------------------------------------------

  public final static void mapKeyPress(int keyCode,
                                       boolean flag,
                                       Canvas canvas)
  {
    // Directional mapping
    GameCanvas.action = 0;
    // getGameAction can throw for codes the device does not know. In that case ga stays 0, and
    // only the digit and soft-key checks can match.
    int ga = 0;
    try
    {
      ga = canvas.getGameAction(keyCode);
    }
    catch (Exception e)
    {
    }
    // Digit keys are checked before the device game action, so '2', '4', '6' and '8' always move
    // and '5' always fires. '5' sets no movement action.
    if (keyCode == '2')
    {
      GameCanvas.gameAction = 3;
      GameCanvas.action = 3;
    }
    else if (keyCode == '4')
    {
      GameCanvas.gameAction = 2;
      GameCanvas.action = 2;
    }
    else if (keyCode == '5')
    {
      GameCanvas.gameAction = 5;
    }
    else if (keyCode == '6')
    {
      GameCanvas.gameAction = 1;
      GameCanvas.action = 1;
    }
    else if (keyCode == '7')
    {
      GameCanvas.touchZone = 0;
    }
    else if (keyCode == '8')
    {
      GameCanvas.gameAction = 4;
      GameCanvas.action = 4;
    }
    else if (keyCode == '9')
    {
      GameCanvas.touchZone = 0;
    }
    else if (ga == UP)
    {
      GameCanvas.gameAction = 3;
      GameCanvas.action = 3;
    }
    else if (ga == LEFT)
    {
      GameCanvas.gameAction = 2;
      GameCanvas.action = 2;
    }
    else if (ga == RIGHT)
    {
      GameCanvas.gameAction = 1;
      GameCanvas.action = 1;
    }
    else if (ga == DOWN)
    {
      GameCanvas.gameAction = 4;
      GameCanvas.action = 4;
    }
    else if (ga == FIRE)
    {
      GameCanvas.gameAction = 5;
    }
    else
    {
      GameCanvas.gameAction = 8;
    }
    // Soft-key / OK mapping
    if (keyCode == softLeftKey || keyCode == okKey)
      GameCanvas.gameAction = 6;
    else if (keyCode == softRightKey || keyCode == altCancelKey)
      GameCanvas.gameAction = 7;
  }

  public final static void mapKeyRepeat(int keyCode,
                                        boolean flag,
                                        Canvas canvas)
  {
    // Repeats map only the four directions. For any other key, action becomes 0 and gameAction
    // keeps its previous value.
    GameCanvas.action = 0;
    int ga = 0;
    try
    {
      ga = canvas.getGameAction(keyCode);
    }
    catch (Exception e)
    {
    }
    if (keyCode == '2')
    {
      GameCanvas.gameAction = 3;
      GameCanvas.action = 3;
    }
    else if (keyCode == '4')
    {
      GameCanvas.gameAction = 2;
      GameCanvas.action = 2;
    }
    else if (keyCode == '6')
    {
      GameCanvas.gameAction = 1;
      GameCanvas.action = 1;
    }
    else if (keyCode == '8')
    {
      GameCanvas.gameAction = 4;
      GameCanvas.action = 4;
    }
    else if (ga == UP)
    {
      GameCanvas.gameAction = 3;
      GameCanvas.action = 3;
    }
    else if (ga == LEFT)
    {
      GameCanvas.gameAction = 2;
      GameCanvas.action = 2;
    }
    else if (ga == RIGHT)
    {
      GameCanvas.gameAction = 1;
      GameCanvas.action = 1;
    }
    else if (ga == DOWN)
    {
      GameCanvas.gameAction = 4;
      GameCanvas.action = 4;
    }
  }

  // -------------------------------------------------------------------------
  // External links
  // -------------------------------------------------------------------------

  static final boolean openUrl(String url)
  {
    try
    {
      // In MIDP, platformRequest returns true when the suite must exit before the request can be
      // handled. Any exception, such as an unsupported URL, yields false.
      return Main.instance.platformRequest(url);
    }
    catch (Exception e)
    {
      return false;
    }
  }

  // -------------------------------------------------------------------------
  // Orientation handling
  // -------------------------------------------------------------------------

  public final void sizeChanged(int w, int h)
  {
    // Lock 0 means no lock; the new size is then not recorded at all.
    if (GameState.orientationLock == 0)
      return;

    // Wrong orientation for the locked mode.
    if ((GameState.orientationLock == 1 && w > h)
        || (GameState.orientationLock == 2 && w < h))
    {
      // Lock 1 rejects landscape (w > h) and lock 2 rejects portrait, so a square screen passes
      // both. The size is set to -1 and the screen flushed so the wrong-orientation state is drawn
      // before the game is reset.
      GameState.canvasHeight = -1;
      GameState.canvasWidth = -1;
      GameState.wrongOrientation = true;
      GameState.orientationChanged = true;
      try
      {
        Main.gameScreen.flush();
      }
      catch (Exception e)
      {
      }
      Main.resetGameState();
      return;
    }

    // Correct orientation.
    GameState.canvasWidth = w;
    GameState.canvasHeight = h;
    GameState.wrongOrientation = false;
    Main.resetGameState();
  }

  // -------------------------------------------------------------------------
  // Lifecycle hooks
  // -------------------------------------------------------------------------

  protected final void hideNotify()
  {
    // onHide runs before wasHidden is set, so it still sees the previous value of the flag.
    GameState.onHide();
    GameState.wasHidden = true;
  }

  protected final void showNotify()
  {
    GameState.onShow();
  }
}
