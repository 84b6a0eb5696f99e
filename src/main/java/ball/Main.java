package ball;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMidlet;

public class Main extends MIDlet {

	
    /**
     * MIDP calls startApp again after every resume from pause; a resume keeps the screen that is
     * current, and only the first start builds the GameMidlet screen.
     */
    protected void startApp() {
        if (Display.getDisplay(this).getCurrent() != null) {
            return;
        }
        try {
            GameMidlet midlet = new GameMidlet(this);
            this.setCurrent(midlet);
        } catch (Exception error) {
            error.printStackTrace();
            // A failure while building the screen becomes an on-screen alert instead of ending the
            // MIDlet.
            this.alert("ERROR: " + error);
        }
    }
	
    protected void pauseApp() {  }
    protected void destroyApp(boolean unconditional) {  }

    //Alert в случае ошибки
    public void alert(String message) {
        Display display = Display.getDisplay(this);
        Alert alert = new Alert("Alert", message, null, AlertType.INFO);
        // After dismissal the alert returns to the screen current at call time. MIDP requires that
        // screen to be non-null and not an Alert, so with no screen yet the alert is shown alone.
        Displayable current = display.getCurrent();
        if (current == null) {
            display.setCurrent(alert);
        } else {
            display.setCurrent(alert, current);
        }
    }
    
    //Устанавливаение текущего экрана
    public void setCurrent(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }
    
    //Чтение текстового файла
    public String loadStr(String fileName) {
        try {
            // Names without a leading slash resolve relative to package ball, so callers pass
            // absolute paths.
            DataInputStream dis = new DataInputStream(
                    getClass().getResourceAsStream(fileName));
            // Read to the end: available() may count fewer bytes than the file holds.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            for (int b = dis.read(); b != -1; b = dis.read()) {
                buf.write(b);
            }
            dis.close();
            // Bytes are decoded with the platform default encoding. Any failure yields null.
            return new String(buf.toByteArray());
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("ERROR in getStr: ").append(e).toString());
        }
        return null;
    }
    
    //Вывод сообшений на экран
    public void paintMessage(Graphics g, String message, String leftSoftLabel,
            String rightSoftLabel) {
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        // With a null message nothing is cleared, so the soft labels draw over the existing frame
        // in the caller's colour.
        if (message != null) {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            Font font = g.getFont();
            // Centres in the clip: clip width 240 and text width 60 give x = 90.
            int x = (width / 2) - (font.stringWidth(message) / 2);
            int y = (height / 2) - (font.getHeight() / 2);
            g.setColor(0x9e3106);
            g.drawString(message, x, y, Graphics.LEFT | Graphics.TOP);
        }
        if (leftSoftLabel != null) {
            g.drawString(leftSoftLabel, 0, height, Graphics.LEFT
                    | Graphics.BOTTOM);
        }
        if (rightSoftLabel != null) {
            g.drawString(rightSoftLabel, width, height, Graphics.RIGHT
                    | Graphics.BOTTOM);
        }
    }
}
