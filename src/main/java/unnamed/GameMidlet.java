/*
 * Shows the title logo with a main menu, then a level list read from /maps/maps.txt, and starts a
 * MapLoader thread once a level is picked. The state field drives both paint and keyPressed: 1 is
 * the main menu, 2 the level list, 3 the loading message. Keys move between these states, and each
 * handled key ends in a repaint. The static accessors and release give other code in the package
 * the level list and the midlet, and let it free the menus, sound and logo.
 */
package unnamed;

import ball.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Main menu and level selection screen.
 */
public final class GameMidlet extends Canvas {


	private Image logo;
	private MenuList menu;
	private MenuList levelMenu;
	private final int screenWidth;
	private final int screenHeight;
	private Main midlet;
	private int state=1;
	private Sound sound;

	public GameMidlet(Main midlet) throws java.io.IOException {
		setFullScreenMode(true);
		
		this.midlet=midlet;
		
		screenWidth=getWidth();
		screenHeight=getHeight();

		// load the image of the game logo
		logo=Image.createImage("/package.png");
        // The logo is scaled to a square whose side is the screen width divided by 1.17, so a
        // width of 240 gives 205. paint centres the logo and places both menus inside its bounds.
        logo = MenuList.scaleImage(logo, (int) (getWidth() / 1.17), (int) (getWidth() / 1.17));
		sound = new Sound("/audio/key.wav");
		// The middle label reflects Sound.enabled at construction. keyPressed later decides the
		// toggle by comparing this exact text, so the two strings must match.
		String[] temp={"new game",Sound.enabled?"sound on":"sound off","exit"};
		menu=new MenuList(temp);
		
		String file=midlet.loadStr("/maps/maps.txt");
		file=StringUtil.removeWhitespace(file);
        // Whitespace is stripped first, so level names in maps.txt cannot contain spaces. Each
        // ';'-separated entry becomes one level item.
        temp=StringUtil.split(file, ';');
        levelMenu=new MenuList(temp);
	}

    /**
     * Draws the menu for the current state, or the loading message.
     */
    protected final void paint(Graphics g) {
        // fill with black to erase previous frame
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (state){
        	case 1:g.drawImage(logo, screenWidth/2-logo.getWidth()/2, screenHeight/2-logo.getHeight()/2, Graphics.TOP | Graphics.LEFT);
        	   			menu.paint(g,screenWidth/2-logo.getWidth()/2, screenHeight/2-logo.getHeight()/2,logo.getWidth(),logo.getHeight());
        	   			break;
        	case 2:g.drawImage(logo, screenWidth/2-logo.getWidth()/2, screenHeight/2-logo.getHeight()/2, Graphics.TOP | Graphics.LEFT);
        	   			// The level list is inset by a seventh of the logo height at top and
        	   			// bottom: a 210-pixel logo gives a 30-pixel offset and a 150-pixel list.
        	   			levelMenu.paint(g, screenWidth/2-logo.getWidth()/2, screenHeight/2-logo.getHeight()/2+logo.getHeight()/7,logo.getWidth(),logo.getHeight()-(logo.getHeight()/7)*2);
        	   			break;
        	case 3:midlet.paintMessage(g, "LOADING", null, null);
        }
    }

    /**
     * Repeated keys are handled like single presses.
     **/
    protected final void keyRepeated(int keyCode) {keyPressed(keyCode);}
    protected final void keyPressed(int keyCode) {
    		switch (state){
    			// Each key is matched against both the canvas constant and a raw negative key
    			// code, so either one produces the same action.
    			case 1:if(keyCode==KEY_NUM2 || keyCode==-1){
						menu.previous();
						}
							if(keyCode==KEY_NUM8 || keyCode==-2){
						menu.next();
						}
							if(keyCode==KEY_NUM5 || keyCode==-5){
							int i=menu.getSelected();
							if(i==0){
							state=2;
							}
							if(i==1){
								if(menu.getSelectedItem().equals("sound on")){
									menu.setItem(i, "sound off");
									Sound.enabled=false;
								}else{
									menu.setItem(i, "sound on");
									Sound.enabled=true;
								}
							}
							if(i==2){
								midlet.notifyDestroyed();
							}
						}
							repaint();
							break;
				// The -7 and -6 codes return to the main menu. They are not in the sound check
				// below, so going back makes no click.
				case 2:if(keyCode==-7 || keyCode==-6){
									state=1;
									}
									if(keyCode==KEY_NUM2 || keyCode==-1){
							levelMenu.previous();
							}
								if(keyCode==KEY_NUM8 || keyCode==-2){
							levelMenu.next();
							}
								if(keyCode==KEY_NUM5 || keyCode==-5){
								try
								{
								// state is set before the loader starts, so paint shows LOADING.
								// Later keys do nothing, because no case handles state 3.
								state=3;
								new MapLoader(this).start();
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								
							}
			        repaint();
								break;
    		}
    		
    	// This check runs after the switch, so it sees the new state. Choosing new game plays the
    	// click, but choosing a level does not, because state is already 3.
    	if(keyCode==KEY_NUM2 || keyCode==-1 || keyCode==KEY_NUM8 || keyCode==-2 || keyCode==KEY_NUM5 || keyCode==-5){
    		try
			{
				if(state==3)
					return;
				sound.play();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
    	}
    	
    }
    
    static MenuList getLevelMenu(GameMidlet g)
    {
    	return g.levelMenu;
    }

    static void release(GameMidlet g)
    {
    	try
		{
			// If stop throws MediaException, the menus are not released and no field is cleared.
			g.sound.stop();
			g.menu.release();
	    	g.levelMenu.release();
	    	g.sound=null;
	    	g.logo=null;
	    	g.menu=null;
	    	g.levelMenu=null;
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
    }
    
    static Main getMidlet(GameMidlet g)
    {
    	return g.midlet;
    }
    
}
