/*
 * Full-screen loading screen shown while midlet.requestWorker fetches data. showNotify resets
 * progress, starts a background thread if none is running and loads fourteen animation frames,
 * from the big or small set chosen by screen height. While the canvas is shown, the thread
 * repaints about every 100 ms. paint draws the background, the operator logo (which it also
 * chooses by screen width and stores in midlet.operatorLogo), a bottom logo, the current frame, a
 * caption and a percentage worked out from the worker's byte counts. hideNotify ends the thread by
 * clearing its reference and drops the frames, and the right soft key closes the connection and
 * exits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

   public final class LoadingCanvas extends Canvas implements Runnable, CommandListener 
  {
  /**
   * Set by keyPressed and read by run, which calls closeConnection on every tick while it is true;
   * showNotify resets it.
   */
  boolean exitRequested = false; 
  public int width;
  public int height;
  private mAdCall midlet;
  private Thread loaderThread; 
  private boolean shown;
  private Image[] loadingFrames;
  private Image loadingText;
  /**
   * Cycles from 0 to 13, one step per paint.
   */
  private byte frameIndex = 0; 
  private Image logoImage = null; 
  /**
   * Keeps its last value between paints; showNotify resets it to 0.
   */
  private int loadPercent = 0; 
  private int tickCount = 0; 
  private long downloadedBytes = 0;
         
  private Command okCommand = new Command("Ok", Command.OK, 0);
   // Draws the image if present, ignoring any drawing error.
   private static void drawImageSafe(Graphics graphics, Image image, int x, int y) {
    // Every exception is swallowed, so a missing or failed image just leaves a blank area. An
    // anchor of 0 means top-left in MIDP.
    try
      {
       if(image != null)
        graphics.drawImage(image, x, y, 0);
   }
catch (Exception e) {
   }
     

   }
   
   
   public final void keyPressed(int keyCode)
   { 
      // Key events are wrapped so that any failure during exit is ignored.
      try{
      // right soft key
      if(keyCode == -7)
      {
       exitRequested = true;
       // A failure while closing the connection is ignored so that exit still goes ahead.
       try
       {
        midlet.requestWorker.closeConnection();
       }
       catch(Throwable _ex) { }
     midlet.destroyApp(true);
   
      midlet.notifyDestroyed();
          
     }
      }catch (Exception e) {
      }
  
   }
   LoadingCanvas(mAdCall midlet) 
   {
     

      this.midlet = midlet;
      // Full-screen mode is set before the size is read, so width and height cover the whole
      // display.
      setFullScreenMode(true);
       width = getWidth();
       height = getHeight();
       
      
         
   } 
   

   /**
    * Screens 220 pixels tall or more use the big set, others the small set. Frames load from 1.png
    * to 14.png into indexes 0 to 13, and the first failure stops loading and leaves the rest null.
    */
   private void loadImages() {
    try {
      loadingFrames = new Image[14];

      if (getHeight() >= 220) {

        for (int i = 0; i < loadingFrames.length; i++) {
          if (loadingFrames[i] == null)
            loadingFrames[i] = Image.createImage("/big_loading/" + (i + 1) + ".png");
        }

        if (loadingText == null)
          loadingText = Image.createImage("/big_loading/loading_text.png");

      } else {

        for (int i = 0; i < loadingFrames.length; i++) {
          if (loadingFrames[i] == null)
            loadingFrames[i] = Image.createImage("/small_loading/" + (i + 1) + ".png");
        }

        if (loadingText == null)
          loadingText = Image.createImage("/small_loading/loading_text.png");
      } 
    } catch (Exception ex) {

      System.out.println("Error in create Images" + ex);

    } 
  }

   public final void paint(Graphics graphics)
   {
    
  try{
      // Clears the whole canvas with a dark red background on every frame.
      graphics.setColor(38, 2, 4); 
      graphics.fillRect(0, 0, width, height);
    try
    {
        // The default bottom logo is loaded once, but on 128-wide screens it is replaced with the
        // 128 variant on every paint.
        if(logoImage == null) {
            logoImage = Image.createImage("/loadinglogo.png");
        }

        // Runs on every paint. Width 128 picks the 128 logo, 240 or more picks the 240 one, and
        // 220 or 176 pick the 176 one. Every other width falls through to the 320 one; for
        // example, width 208 gets the 320 logo.
        if (getWidth() == 128) {
            midlet.operatorLogo = Image.createImage("/tata_128.png");
            logoImage = Image.createImage("/loadinglogo_128.png");
        }else if (getWidth() >= 240) {
            midlet.operatorLogo = Image.createImage("/tata_240.png");
        } else if (getWidth() == 220) {
            midlet.operatorLogo = Image.createImage("/tata_176.png");
        } else if (getWidth() == 176) 
        {
            midlet.operatorLogo = Image.createImage("/tata_176.png");
        }
        else {
            midlet.operatorLogo = Image.createImage("/tata_320.png");
        }
    }
    catch (Exception e)
    {
        
         // If this fallback also fails, the exception reaches the outer catch and the rest of the
         // frame is not drawn.
         midlet.operatorLogo = Image.createImage("/tata_320.png");
         System.out.println("Error in reate imae in midlet  "+e);
        
    }
          
         
  try
  {
   if(midlet.operatorLogo != null)
  graphics.drawImage(midlet.operatorLogo, 0, 0, 0);
   
      // Centred horizontally, with its bottom edge 5 pixels above the screen bottom; for example,
      // height 320 and a 40-pixel logo give y = 275.
      int logoY = height -(logoImage.getHeight()+5); 
      int logoX =(width - logoImage.getWidth())/2;
   drawImageSafe(graphics, logoImage,logoX , logoY);
  }catch (Exception ex)
  {
 System.out.println("loading drawimage ex..... ");
  }
 
    
    if(loadingFrames != null){
      drawImageSafe(graphics, loadingFrames[frameIndex], (width - loadingFrames[frameIndex].getWidth())/2 , (height - loadingFrames[frameIndex].getHeight())/2);
   }
   // The index moves before the caption is drawn, so the caption and percentage are placed from
   // the next frame's height.
   frameIndex++;
   frameIndex %= loadingFrames.length;
   
   
   
    drawImageSafe(graphics, loadingText, (width - loadingText.getWidth())/2, (height - loadingFrames[frameIndex].getHeight())/2 + loadingFrames[frameIndex].getHeight() + 25);
    // Integer percentage: 3000 of 12000 bytes gives 25. A totalBytes of zero throws
    // ArithmeticException, which the outer catch absorbs, so the percentage is skipped for that
    // frame.
    if(midlet.requestWorker.bytesRead >0)
        loadPercent =   (midlet.requestWorker.bytesRead *100)/midlet.requestWorker.totalBytes;
        
           if(loadPercent <= 0)
     {
           loadPercent = 0;
       }
    else  if(loadPercent >= 100)
    {
          loadPercent = 100;
    }
    
       
         // Centred with SmallFontDrawer 10 pixels below the frame, while the caption sits 25
         // pixels below it.
         int per_str_X = (width - SmallFontDrawer.stringWidth(""+loadPercent+" %"))/2;
     SmallFontDrawer.drawString(graphics, midlet.font11White, ""+loadPercent+" %", per_str_X, (height - loadingFrames[frameIndex].getHeight())/2 + loadingFrames[frameIndex].getHeight() + 10);
    }catch (Exception e) {
         
    }
    catch (Throwable ex) {
  System.out.println("Error in http draw loading : "+ex);
    }
   }
  
   
   
   public final void showNotify()
   {
      exitRequested = false;
      loadPercent = 0;
    shown = true;
      
       // A thread is started only when none is recorded, so repeated showNotify calls do not stack
       // threads.
       if(loaderThread == null)
      {
           loaderThread = new Thread(this);
           loaderThread.start();
      }
       // The images are loaded after the thread starts, so early paints may find them missing;
       // those failures are caught inside paint.
       loadImages();
      
   }
   
   public final void hideNotify()
   {
    
     try{
      shown = false;
      if(loaderThread != null)
      {
         // Clearing the reference ends run's loop, which compares it to its own thread; the next
         // showNotify then starts a new one.
         loaderThread = null;
      }
      // The frames are released while hidden, and the next showNotify reloads them through
      // loadImages.
      for(int i =0;i<loadingFrames.length;i++)
        loadingFrames[i] = null;
          
            loadingFrames = null;   
            loadingText = null; 
     
    }catch (Exception e) {
    }
   
   }
   public final void run()
   {
    try{
     
   Thread current = Thread.currentThread();
     // The loop lives only while this thread is the one recorded in loaderThread.
     while(loaderThread == current)
      {
     if(shown){
        tickCount = (tickCount + 1);
        // Closing is retried on every tick while an exit is pending.
        if(exitRequested){
           midlet.requestWorker.closeConnection();
        }
     
        try{
          
         synchronized(this)
         {
            // The timed wait spaces repaints about 100 ms apart.
            wait(100);
         }
        }catch(Exception ex) {}
        try{
          
           repaint();
           // serviceRepaints forces the pending paint to finish before the next wait.
           serviceRepaints();
        }catch(Exception ex){
          System.out.println("error in Loading run");
        }
            
                }   
     }
  }catch (Exception ex)
    {
       System.out.println("Error in Loading : "+ex); 
     }
   }
   
   public final void commandAction(Command command, Displayable screen)
   {
      // Ok destroys the app and then notifies the platform that it has ended.
      if(command == okCommand)
      {
       midlet.destroyApp(true);
    midlet.notifyDestroyed();
      }
   }

}
