/*
 * Runs on a separate thread: it reads the level menu's selection, calls release on the app, builds
 * a GameScreen from the map path, and makes that screen current.
 */
package unnamed;

// Loads the selected level's map in the background and then shows it.
final class MapLoader extends Thread {
	private final GameMidlet app;

	MapLoader(GameMidlet app) {
		this.app = app;
	}

	public final void run() {
		try {
			// A selected item named X gives the resource path /maps/X.txt.
			String path = new StringBuffer().append("/maps/").append(GameMidlet.getLevelMenu(this.app).getSelectedItem()).append(".txt").toString();
			GameMidlet.release(this.app);
			GameScreen mapScreen = new GameScreen(GameMidlet.getMidlet(this.app), path);

			GameMidlet.getMidlet(this.app).setCurrent(mapScreen);
		} catch (Exception e) {
			e.printStackTrace();
			GameMidlet.getMidlet(this.app).alert(new StringBuffer().append("ERROR: ").append(e).toString());
		}
	}
}
