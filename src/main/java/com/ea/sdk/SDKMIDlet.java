/*
 * Runs the application lifecycle and a fixed-rate game thread. The first startApp sets up the
 * device and canvas and starts run on a new thread, and later startApp calls resume the game. Each
 * frame ticks the canvas and advances its handler with a clock that leaves out paused time. It
 * then repaints and sleeps for the rest of the frame. The static run flag is shared between that
 * thread and destroyApp or stopGameLoop, and the loop-ended flag lets destroyApp wait for the last
 * frame before it signals destruction.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RegStarter;
import unnamed.GameCanvas;
import unnamed.SoundManager;
import unnamed.Device;

public class SDKMIDlet extends MIDlet implements Runnable
{
    public static SDKMIDlet instance;
    private static volatile boolean m_runFlag = false;
    private volatile boolean m_loopEnded = false;
    private volatile boolean m_destroyPending = false;
    private GameCanvas gameCanvas = null;
    /**
     * Frame length in milliseconds; 83 gives about 12 frames per second.
     */
    private static long m_frameInterval = 83;
    public volatile boolean paused = false;
    private long pauseStartTime = 0;
    /**
     * Sum of all pause spans. It is subtracted from wall time so game time stands still while
     * paused.
     */
    public volatile long totalPausedTime = 0;
    private boolean m_gameLoopStarted = false;

    public SDKMIDlet()
    {
        RegStarter.start( this );
        
        m_loopEnded = false;
        m_destroyPending = false;
        gameCanvas = null;
        
        paused = false;
        pauseStartTime = 0;
        totalPausedTime = 0;
        
        m_gameLoopStarted = false;
        instance = this;
    }
    
    protected void destroyApp(boolean unconditional)
    {
        // Waits only while the loop runs. When run calls this after its loop, the run flag is
        // already false, so the thread never spins waiting for itself.
        if( ( gameCanvas != null ) && m_runFlag == true )
        {
            m_destroyPending = true;
            m_runFlag = false;
            
            // Yields until run sets m_loopEnded after finishing its current frame.
            while( !m_loopEnded )
            {
                Thread.yield(); 
            }
        }
        
        notifyDestroyed();
    }

    protected void pauseApp()
    {
        if( gameCanvas != null ) pauseGame();
    }

    protected void startApp()
    {
        if ( gameCanvas == null)
        {
            Device.init(this);
            gameCanvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameCanvas.setFullScreenMode(true);
            
            new Thread(this).start();
        }
        else
        {
            resumeGame();
        }
        
    }
    
    public final void resumeGame()
    {
        if(paused)
        {
            // Example: pausing at 10000 ms and resuming at 13000 ms adds 3000 to the offset.
            totalPausedTime += System.currentTimeMillis() - pauseStartTime;
            GameCanvas.onResume();
            gameCanvas.handler.markDirty();
            paused = false;            
        }
    }
    
    public final void pauseGame()
    {
        if(!paused)
        {
            pauseStartTime = System.currentTimeMillis();
            
            if(gameCanvas.handler!=null)
            {
                gameCanvas.handler.requestRepaint();
            }
            
            paused = true;
            SoundManager.getInstance().stopAll();
        }
    }

    public void run()
    {
        // Init runs once per MIDlet; the flags are set before gameCanvas.init(), so a destroyApp
        // during init waits for the loop to end.
        if( m_gameLoopStarted == false )
        {
            m_gameLoopStarted = true;
            
            m_loopEnded = false;
            m_destroyPending = false;
            m_runFlag = true;
            
            gameCanvas.init();
        }
        
        while( m_runFlag )
        {
            // Paused frames poll every 500 ms without ticking or updating.
            if(paused)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception e) { }
                continue;
            }
            
            long currentTime = System.currentTimeMillis();
            // The deadline is taken before the work, so tick, update and painting all count toward
            // the frame time.
            long nextLoopTime = currentTime + m_frameInterval;

            gameCanvas.tick();

            try {
                // Handler failures are swallowed so the frame still repaints.
                gameCanvas.handler.updateState(currentTime - totalPausedTime);
            } catch(Exception e) { }
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();

            // pause for a while
            long sleepTime = nextLoopTime - System.currentTimeMillis();

            // Example: with 83 ms frames, 30 ms of work leaves 53 ms to sleep. 100 ms of work
            // gives -17, which is clamped to 1 so the thread still yields.
            if( sleepTime < 1 )
            {
                sleepTime = 1;
            }
            
            try
            {
                Thread.sleep(sleepTime);
            }
            catch( InterruptedException exception ) { }
            
        }

        m_loopEnded = true;

        // When the loop ended through stopGameLoop rather than destroyApp, the MIDlet destroys
        // itself.
        if( m_destroyPending == false )
        {
            destroyApp( false );
        }
    }
    
    public static void stopGameLoop()
    {
        m_runFlag = false;
    }
    
    public static String readAppProperty(String propertyName) {
        // Relies on instance, which the constructor sets.
        return instance.getAppProperty(propertyName);
    }
}
