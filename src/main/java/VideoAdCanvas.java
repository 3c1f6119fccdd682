/*
 * Plays a bundled 3GP video on a full-screen canvas, with "Skip Once" and "Skip Always" labels
 * drawn at the bottom. The constructor builds and starts the player at once, and on a failure
 * initPlayer retries once, leaving any further retry to the render loop. While the canvas is
 * shown, one render thread repaints the label bands every 50 ms. Soft keys, fire, or taps in the
 * bottom corners stop the video and hand control to the owner through appFlow(16). When the media
 * ends, the player is released and ended is set, and exitApp then only destroys the application or
 * opens a follow-up URL after that.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class VideoAdCanvas extends Canvas implements Runnable, PlayerListener {
    /**
     * Owner object that supplies the font images, logos, canvas size, ad settings, stored flags
     * and the flow and exit calls.
     */
    private mAdCall adCall;

    private Player player = null;
    private VideoControl videoControl;
    private VolumeControl volumeControl;
    private int pointerX = 0,  pointerY = 0;
    /**
     * Gates keyPressed; showNotify and corner taps turn it on, and hideNotify turns it off.
     */
    private boolean skipEnabled = false;
    private int volume = 100;
    /**
     * needsRestart marks a player failure that awaits a retry, ended is set at end of media and
     * lets exitApp act once, deviceUnavailable records the first DEVICE_UNAVAILABLE event, and
     * running chooses between timed repainting and waiting in run.
     */
    private boolean needsRestart = false,
        running = true,
        ended = false,
        deviceUnavailable = false;
    /**
     * Both threads run this canvas, but the run loop only continues on the thread currently stored
     * in renderThread.
     */
    private Thread renderThread,
        secondaryThread;

    /**
     * Playback starts here, before the canvas is shown; fullscreen is set first so that getWidth
     * and getHeight in initPlayer report the full screen.
     */
    public VideoAdCanvas(mAdCall midlet) {
        adCall = midlet;
        setFullScreenMode(true);
        initPlayer();
    }    
	/**
	 * Clears to black, then draws "Skip Always" at the left and "Skip Once" right-aligned, 25
	 * pixels above the bottom of the loading canvas size; the right label's x is measured with
	 * SmallFontDrawer, so on a 240-pixel width it starts at 240 - 58 - 5 = 177.
	 */
	protected final void paint(Graphics graphics){
		try{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			
			// Screens shorter than 200 pixels use FontDrawer with fontImage and a 1-pixel margin;
			// taller ones use SmallFontDrawer with font11White and a 5-pixel margin.
			if(getHeight() < 200){
				FontDrawer.drawString(graphics,adCall.fontImage,"Skip Once",adCall.loadingCanvas.width-SmallFontDrawer.stringWidth("Skip Once")-1,adCall.loadingCanvas.height-25);
				FontDrawer.drawString(graphics,adCall.fontImage,"Skip Always",1,adCall.loadingCanvas.height-25);
			}
			else{
				SmallFontDrawer.drawString(graphics,adCall.font11White,"Skip Once",adCall.loadingCanvas.width-SmallFontDrawer.stringWidth("Skip Once")-5,adCall.loadingCanvas.height-25);
				SmallFontDrawer.drawString(graphics,adCall.font11White,"Skip Always",5,adCall.loadingCanvas.height-25);
			}
		} catch(Exception e){}
	}
	/**
	 * Turns a tap into a soft key code: within the bottom 50 pixels, the left 60 pixels give -6
	 * and the right 60 pixels give -7. For example, at height 320 a tap at (30, 300) passes 300 >
	 * 270 and becomes -6. A corner tap also enables skipping.
	 */
	public final void pointerReleased(int x,int y) {
		try{
			if(!hasPointerEvents())
				return;
			
			pointerX = x;
			pointerY = y;
			
			int keyCode = 0;
			
			// Bottom-left corner acts as the left soft key, bottom-right as the right soft key
			if(pointerX > 0 && pointerX < 60 && pointerY > adCall.loadingCanvas.height-50 && pointerY <= adCall.loadingCanvas.height){
				keyCode = -6;
				skipEnabled = true;
			}
			else if(pointerX > adCall.loadingCanvas.width-60 && pointerX < adCall.loadingCanvas.width && pointerY > adCall.loadingCanvas.height-50 && y <= adCall.loadingCanvas.height){
				keyCode = -7;
				skipEnabled = true;
			}
			
			// Taps outside both corners pass 0, which keyPressed ignores.
			keyPressed(keyCode);
			
		} catch(Exception e){}
	}
    
    /**
     * Creates the player only while player is null, then always calls start, so calling it again
     * resumes an existing player. The video is placed 2 pixels below the operator logo, with
     * height = canvas height - brand logo - operator logo - 17; for example, 320 - 30 - 20 - 17 =
     * 253.
     */
    private void initPlayer() {

		try {
			if (player == null) {
				if (player != null) {
					if (player.getState() == Player.STARTED) {
						try {
							player.stop();
						} catch (MediaException mex) {
						}
					}
					if (player.getState() != Player.CLOSED) {
						player.close();
					}
				}
				try {
					// Fails here, so the bundled resource below is used
					ByteArrayInputStream bais=new ByteArrayInputStream(null);
					try {
						player = Manager.createPlayer(bais,"video/3gpp");
					} catch (Exception ex) {
						player = Manager.createPlayer(bais,"video/3gp");
					}
				} catch (Exception ex) {
					// Loads the bundled /intro_ad.3gp, trying the type "video/3gp" and then
					// "video/3gpp".
					try {
						player = Manager.createPlayer(new DataInputStream(
								getClass().getResourceAsStream("/intro_ad.3gp")),
								"video/3gp");
					} catch (Exception e) {
						try {
							player = Manager
									.createPlayer(new DataInputStream(
											getClass().getResourceAsStream(
													"/intro_ad.3gp")),
											"video/3gpp");
						} catch (Exception bbe) {
							// If every attempt fails, player stays null, so addPlayerListener
							// below throws a NullPointerException, and the handler sets
							// needsRestart and retries.
							adCall.displayExitAlert("Error in video play 2222== "
									+ bbe);
						}
					}
				}
				player.addPlayerListener(this);
				player.realize();
				volumeControl = (VolumeControl) player
						.getControl("VolumeControl");
				if (volumeControl != null)
					volumeControl.setLevel(volume);
				videoControl = (VideoControl) player
						.getControl("VideoControl");
				videoControl.initDisplayMode(
						VideoControl.USE_DIRECT_VIDEO, this);
				videoControl.setDisplayLocation(0,adCall.operatorLogo.getHeight() + 2);
				videoControl.setDisplayFullScreen(false);
				videoControl.setVisible(true);
				if(adCall.loadingCanvas!=null)
				videoControl.setDisplaySize(this.getWidth(), adCall.loadingCanvas.height
						- adCall.brandLogo.getHeight() - 1 - 11 - adCall.operatorLogo.getHeight()-5);
				else
					videoControl.setDisplaySize(this.getWidth(), this.getHeight()
							- adCall.brandLogo.getHeight() - 1 - 11 - adCall.operatorLogo.getHeight()-5);
			}

			// Starting a realized player also prefetches it; any media error here goes to the
			// retry handlers below.
			player.start();

		} catch (MediaException ex) {
			if (needsRestart) return; // the retry failed too: the render thread restarts it
			needsRestart = true;
			// The needsRestart flag limits this recursion to one immediate retry per failure.
			initPlayer();
		} catch (NullPointerException ne) {
			if (needsRestart) return;
			needsRestart = true;
			initPlayer();
		} catch (Exception e) {
			if (needsRestart) return;
			needsRestart = true;
			initPlayer();
		}
    }
    /**
     * Steps the player down through its states: STARTED is stopped to PREFETCHED, PREFETCHED is
     * deallocated to REALIZED, and REALIZED or UNREALIZED is closed. The state is read again at
     * each step, so a playing player ends up closed in one call. A closed player matches no case,
     * and all errors are ignored.
     */
    private void stopPlayer() {
		try {
		
			if (player != null) {
				if (player.getState() == Player.STARTED) {
                        player.stop();
                }
				if (player.getState() == Player.PREFETCHED) {
                        player.deallocate();
                }

                if (player.getState() == Player.REALIZED ||
                    player.getState() == Player.UNREALIZED)
                    player.close();

			}
			

		} catch (MediaException mex) {
		} catch (Exception e) {
			
		}
	}
	/**
	 * Runs only while the calling thread is renderThread, and hideNotify nulls that field to end
	 * the loop. When not running, it waits until notifyAll in showNotify or hideNotify wakes it.
	 */
	public final void run() {
        Thread current = Thread.currentThread();

        while (current == renderThread) {
            if (running) {
                try {
                    synchronized (this) {
                        wait(50);
                    }
                } catch (Exception e) {}
                // Repaints only the top band (operator logo plus 15 pixels) and the bottom band
                // with the labels, so the direct video area between them is not repainted.
                repaint(0, 0, getWidth(), adCall.operatorLogo.getHeight()+15);
                repaint(0, getHeight()-adCall.brandLogo.getHeight()-1-11-15, getWidth(), getHeight());
                
                // The player is rebuilt here only after a failure, before the media has ended, and
                // once the device was reported unavailable.
                if (needsRestart && !ended && deviceUnavailable) {
                    needsRestart = false;
                    initPlayer();
                }

            } else {
                try {
                    synchronized (this) {
                        wait();
                    }
                } catch (Exception e) {}
            }
        }
    }
	 /**
	  * Resumes the loop, enables skipping, starts the threads if absent and wakes a waiting loop;
	  * exitApp then returns at once unless playback has already ended.
	  */
	 public final void showNotify() {
		 try {
	            running = true;
	            skipEnabled = true;

	            if (renderThread == null) {
	                renderThread = new Thread(this);
	                renderThread.start();
	            }
	            if (secondaryThread == null) {
	                secondaryThread = new Thread(this);
	                secondaryThread.start();
	            }
		 } catch(Exception e){
			 
		 }

		    try { synchronized(this) {notifyAll();} } catch(Exception e){}   

        needsRestart = true;
        exitApp();
    }
      /**
       * Dropping the thread references makes their run loops exit, and notifyAll wakes a loop
       * blocked in wait so that it sees this.
       */
      public final void hideNotify() {
          running = false;
          skipEnabled = false;
          needsRestart = false;

          if (renderThread != null)
              renderThread = null;
          if (secondaryThread != null)
              secondaryThread = null;
          try { synchronized(this) {notifyAll();} } catch(Exception e){}
    }
     /**
      * At end of media it stops repainting, releases the player, passes control on with
      * appFlow(16) and marks the ad as ended. On the first DEVICE_UNAVAILABLE event it stops the
      * player. Any exception instead shows form 46 or dials callNumber, depending on
      * displayAlertOnImpressionFailed.
      */
     public final void playerUpdate(Player updatedPlayer,String event,Object eventData){
    	 try {

    	        if (event == PlayerListener.END_OF_MEDIA) {
    	            try {
    	                running = false;
    	                stopPlayer();
    	                stopPlayer();
    	                adCall.appFlow(16);
    	            } catch (Exception e) {

    	            }
    	            ended = true;
    	            return;
    	        }

    	        // Stop the player the first time the device becomes unavailable
    	        if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
    	            if (!deviceUnavailable) {
    	                updatedPlayer.stop();
    	                System.out.println(" inside device unavailable ===  "+0L);
    	                deviceUnavailable = true;
    	            }
    	        }
    	    } catch (Exception e) {

    	    	try{
    	    		
    	    		if (adCall.versionStore.displayAlertOnImpressionFailed)
						adCall.ShowFormScreen(46);
					else
						dialNumber(adCall.callNumber);
				} catch (Exception ed) {

				}
    	    }
     }
      /**
       * Releases and nulls the player before the call, since the null assignment runs in the try,
       * the catch and the finally, and then asks the platform to open a tel: URI. It returns
       * platformRequest's result, or false after any exception, in which case it shows "Call
       * Disconnected" and calls exitApp.
       */
      private boolean dialNumber(String phoneNumber) {
			boolean mustExit = false;
			try {
				stopPlayer();
				if (player != null)
					player.close();
				player = null;
			} catch (Exception e) {
				try {
					stopPlayer();
					if (player != null)
						player.close();
					player = null;
				} catch (Exception ex) {
				}
			} finally {
				try {
					stopPlayer();
					if (player != null)
						player.close();
					player = null;
				} catch (Exception ex) {
				}
			}

			try {
				mustExit = adCall.platformRequest("tel:" + phoneNumber);
			} catch (IllegalArgumentException ia) {
				adCall.showInfoAlert("Call Disconnected");
				mustExit = false;
				exitApp();
			} catch(ConnectionNotFoundException cnfe){
				adCall.showInfoAlert("Call Disconnected");
				mustExit = false;
				exitApp();
			}
			catch(Exception e){
				adCall.showInfoAlert("Call Disconnected");
				mustExit = false;
				exitApp();
			}
			return mustExit;
		}
      /**
       * Acts only once after the media has ended, because it clears ended first. It either
       * destroys the application at once, or opens the after-call URL for selectedAdIndex before
       * destroying it. A missing connection handler still ends in destruction.
       */
      private void exitApp() {

		try {
			if (!ended) {
				return;
			}

			ended = false;
			if (!adCall.adConfig.openUrlAfterCall[adCall.selectedAdIndex]) {
				adCall.destroyApp(true);
				adCall.notifyDestroyed();
			} else {
				try {
					running = false;
					adCall.platformRequest(adCall.adConfig.afterCallUrls[adCall.selectedAdIndex]);
					adCall.destroyApp(true);
					adCall.notifyDestroyed();
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
					adCall.destroyApp(true);
					adCall.notifyDestroyed();
				}
			}
		} catch (Exception e) {

		}

	}
      /**
       * Ignored until skipping is enabled. Left soft key or fire first saves introAlwaysSkipped,
       * and a failed save does not block the skip; right soft key skips without saving. Both stop
       * the player and continue with appFlow(16), and any other code does nothing.
       */
      public final void keyPressed(int keyCode) {
    	  
    		if (skipEnabled) {
    			
    			// Left soft key or fire: "Skip Always"
    			if ((keyCode == -6) || (keyCode == -5)) {
    				
    				try {
    					adCall.versionStore.introAlwaysSkipped = true;
    					adCall.versionStore.saveToStore();
    				} catch(Exception ee){	    	    			
    				}
    				
    				stopPlayer();
					adCall.appFlow(16);					
    				
    				return;
    			}

    			// Right soft key: "Skip Once"
    			if (keyCode == -7) {
    				
    				stopPlayer();
					adCall.appFlow(16);
    			    }
    		  }
    	  
      }
}
