import br.com.elnonix.localdock.TrayIconMenu;

import java.io.IOException;

/**
 * Main class.
 *
 */
public class Main {

    /**
     * @param args the command line arguments
     * @throws java.io.IOException
     */
    public static void main(String[] args) throws IOException {
        // to start the tray icon
        TrayIconMenu menu = new TrayIconMenu();
        // run() throws a RuntimeException when the platform has no system tray, so startup stops
        // here.
        menu.run();
    }
}
