/*
 * Runs the application's system tray presence. The constructor builds the menu items and their
 * actions; run then adds an icon with a popup menu to the tray, starts the local HTTP server and
 * switches the icon from orange to green. The server is handed this object so request handlers can
 * change the tooltip. The Roundtrip checkbox is saved to Config and read through
 * isRoundtripEnabled. setIcon, setToolTip, getToolTip and displayError use the icon created in
 * run, so they need run to have passed that point first.
 */
package br.com.elnonix.localdock;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrayIconMenu {

    private final SystemTray tray = SystemTray.getSystemTray();
    private TrayIcon trayIcon;
    private Server server;
    private MenuItem pauseItem;
    private MenuItem resumeItem;
    private MenuItem consoleItem;
    private MenuItem checkFilesItem;
    private MenuItem exitItem;
    private MenuItem aboutItem;
    private CheckboxMenuItem roundtripItem;
    
    public TrayIconMenu() {
        initMenuItems();
    }

    public void run() throws IOException {

        if (SystemTray.isSupported()) {

            PopupMenu popup = new PopupMenu();

            // The popup shows, in this order, Check files, Roundtrip, About and Exit.
            popup.add(checkFilesItem);
            popup.add(roundtripItem);
            popup.add(aboutItem);
            popup.add(exitItem);

            Image image = getImage("ledorange.png");

            trayIcon = new TrayIcon(image, "Starting...", popup);

            try {
                tray.add(trayIcon);
                trayIcon.displayMessage("Local Dock",
                        "Telescope local dock " + Constants.getVersion() + " started!",
                        TrayIcon.MessageType.INFO);
            } catch (AWTException e) {
                System.err.println(e);
            }

            try {
                server = new Server();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                // When the port cannot be bound, this runs the Exit action with a null event.
                // Since server is still null at that point, the action only removes the icon and
                // ends the JVM with status 0.
                exitItem.getActionListeners()[0].actionPerformed(null);
            }
            server.setTrayIconMenu(this);
            
            // roda o servidor
            server.start();

            // Atualiza o icone e seu status
            trayIcon.setToolTip("Started!");
            setIcon("ledgreen.png");

        } else {
            throw new RuntimeException("This platform does not support system tray!");
        }
    }

    public void setIcon(String string) {
        trayIcon.setImage(getImage(string));
    }

    public void setToolTip(String text) {
        trayIcon.setToolTip(text);
    }

    public String getToolTip() {
        return trayIcon.getToolTip();
    }

    public void displayError(String message) {
        trayIcon.displayMessage("Error", message, TrayIcon.MessageType.ERROR);
    }

    public boolean isRoundtripEnabled() {
        // SourceWatcher reads this on each pass, so unchecking the item stops its file checks from
        // its next wake-up.
        return roundtripItem.getState();
    }

    private Image getImage(String imageName) {
        // The relative name resolves inside this class's package; for example, ledgreen.png
        // becomes br/com/elnonix/localdock/images/ledgreen.png on the class path.
        URL imgURL = getClass().getResource("images/" + imageName);
        return Toolkit.getDefaultToolkit().getImage(imgURL);
    }

    private void initMenuItems() {
        consoleItem = new MenuItem("Console");
        consoleItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Desktop d = Desktop.getDesktop();
                try {
                    // Opens the console URI built by Server; browse errors are logged.
                    d.browse(server.getConsoleUri());
                } catch (Exception ex) {
                    Logger.getLogger(TrayIconMenu.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        pauseItem = new MenuItem("Pause");
        pauseItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                trayIcon.setImage(getImage("ledorange.png"));
                System.out.println("Paused");
                // Pause and Resume toggle each other's enabled state, so exactly one is enabled,
                // and Resume starts disabled. Only the icon and the console output change.
                pauseItem.setEnabled(false);
                resumeItem.setEnabled(true);
            }
        });
        resumeItem = new MenuItem("Resume");
        resumeItem.setEnabled(false);
        resumeItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                trayIcon.setImage(getImage("media-playback-start.png"));
                System.out.println("Resume");
                pauseItem.setEnabled(true);
                resumeItem.setEnabled(false);
            }
        });
        exitItem = new MenuItem("Exit");
        exitItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Exit");
                if (server != null) {
                    server.close();
                    server = null;
                }
                
                // The server is stopped first, releasing its port. Then the icon is removed and
                // the JVM exits with status 0.
                tray.remove(trayIcon);
                System.exit(0);
            }
        });
        
        aboutItem = new MenuItem("About");
        aboutItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // These pages sit under the server's /tdown context. openPage does nothing when
                // the desktop API is unsupported and logs browse failures.
                openPage("http://localhost:8888/tdown/GetInfo");
            }
        });
        
        checkFilesItem = new MenuItem("Check files");
        checkFilesItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                openPage("http://localhost:8888/tdown/CheckFiles");
            }
        });
        
        roundtripItem = new CheckboxMenuItem("Roundtrip");
        Config cfg = Config.getInstance();
        // The initial state comes from the saved ROUNDTRIP setting and is checked when none is
        // saved.
        roundtripItem.setState(cfg.getBoolean("ROUNDTRIP", true));
        roundtripItem.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                Config cfg = Config.getInstance();
                // Stores "true" or "false". If saving fails, the new state still holds for this
                // session but is not kept for the next start.
                cfg.setProperty("ROUNDTRIP", String.valueOf(roundtripItem.getState()));
                try {
                    cfg.save();
                } catch (IOException ex) {
                    //ignore
                }
            }
        });
    }

    private void openPage(String url) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(new URI(url));
            } catch (Exception ex) {
                Logger.getLogger(TrayIconMenu.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
