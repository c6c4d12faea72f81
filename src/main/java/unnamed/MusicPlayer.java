/*
 * Plays one looping track through a single static Player shared by every instance. play does
 * nothing while a player exists, so release must run before another track can start; pause and
 * resume stop and restart that same player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * This player play the music , you can call method " play" to play you music.
 */
public final class MusicPlayer {
   
     
    public static Player player=null;
    public final void play(String url , String type ) {
        try {
        	// A second call is ignored even when it names a different url.
        	if(player!=null){
        		return ;
        	}
        	 
        	Player midiPlayer=null;
        	InputStream inputStream=getClass().getResourceAsStream(url);
            midiPlayer=
                Manager.createPlayer(inputStream, type);
             
             
        	if ( midiPlayer !=null )
        	{
        		player = midiPlayer;
        		player.realize();
        		// A count of -1 repeats the track until it is stopped or closed.
        		player.setLoopCount(-1);
        		player.start();            
        	}
        } catch(Exception e) {
        	// Any failure while creating or starting closes and clears the player, so play can be
        	// tried again.
        	release();
        }
    }
    
    public static void resume(){
    	System.out.println(player);
    	try{
    		// If no player exists, the resulting exception is caught here and its message printed.
    		player.start();    	 
    	    
    	}catch(Exception ex){
    		System.out.println(ex.getMessage());
    	}    
    }
    public static void pause(){
    	if(player!=null){    
	    	try{
	    		player.stop();    	 
	    	}catch(Exception ex){
	    		System.out.println(ex.getMessage());
	    	}   
    	}            
    }
     
    public static void release(){
    	if(player!=null ){
    		// Nulling the field after closing lets the next play build a fresh player.
    		player.close();
    		player=null; 
    	}
    	 
    }
    

}
