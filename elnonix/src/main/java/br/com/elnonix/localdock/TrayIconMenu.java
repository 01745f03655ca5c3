package br.com.elnonix.localdock;

import br.com.elnonix.localdock.gertec.Servidor;
import br.com.elnonix.localdock.tc.Repositorio;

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

/**
 * Controls the display of the tray icon and the menu options.
 */
public class TrayIconMenu {
  private SystemTray tray;
  private TrayIcon trayIcon;
  private Server server;
  private MenuItem pauseItem;
  private MenuItem resumeItem;
  private MenuItem consoleItem;
  private MenuItem checkFilesItem;
  private MenuItem exitItem;
  private MenuItem aboutItem;
  private CheckboxMenuItem roundtripItem;
  private boolean useTray = true;
  private MenuItem patchItem;

  /**
   * Run the menu and start the server.
   *
   * @throws IOException
   */
  public void run() throws IOException {
    // An explicit setTray(false) is never overridden, and true is kept only when the platform
    // supports a system tray.
    if (useTray) {
      useTray = SystemTray.isSupported();
    }
    String startMessage = "Telescope local dock " + Constants.getVersion() + " started!";
    if (useTray) {
      initMenuItems();

      // Only Check files, Roundtrip, About and Exit are placed on the menu; the other items are
      // created but never added here.
      PopupMenu menu = new PopupMenu();
      menu.add(checkFilesItem);
      menu.add(roundtripItem);
      menu.add(aboutItem);
      menu.add(exitItem);

      Image image = getImage("ledorange.png");
      trayIcon = new TrayIcon(image, "Starting...", menu);
      try {
        getTray().add(trayIcon);
        trayIcon.displayMessage("Local Dock", startMessage, TrayIcon.MessageType.INFO);
      } catch (AWTException e) {
        System.err.println(e);
      }
      // Runs even when adding the icon failed, so the icon object exists whether or not it is
      // shown.
      trayIcon.setToolTip("Started!");
    } else {           
      System.out.println(startMessage);
    }
    try {
      server = new Server();
      setIcon("ledgreen.png");
    } catch (Exception ex) {
      System.out.println(ex.toString());
      // Server start failure goes through the Exit listener, which closes and exits the process;
      // that listener exists only in tray mode, so without a tray the process ends here.
      if (useTray) {
        exitItem.getActionListeners()[0].actionPerformed(null);
      } else {
        System.exit(1);
      }
    }
    // Reached only when the server was created, because both paths above end the process.
    server.setTrayIconMenu(this);
    server.start();
    startPrinterThread();    
    if (Config.getString("PORTA_TERMINAL_CONSULTA") != null) {
      // Reads the price list now, so that it is ready for the first query of a terminal.
      Repositorio.getInstance();
      new Servidor(null, null).start();
    }
  }


  /**
   * Change the icon on the tray.
   *
   * @param string the icon name
   */
  public void setIcon(String string) {
    // Every tray call checks useTray because trayIcon is null when no tray is used.
    if (useTray) {
      trayIcon.setImage(getImage(string));
    }
  }

  /**
   * Set a tool-tip (balloon) on the status bar.
   *
   * @param text the text to set
   */
  public void setToolTip(String text) {
    if (useTray) {
      trayIcon.setToolTip(text);
    }
  }

  /**
   * Get the current tool-tip text.
   *
   * @return the tool-tip, or an empty string when the tray is not used
   */
  public String getToolTip() {
    if (useTray) {
      return trayIcon.getToolTip();
    } else {
      return "";
    }
  }
  
  /**
   * Display an error identified in the application
   *
   * @param message the message of the error
   */
  public void displayError(String message) {
    if (useTray) {
      trayIcon.displayMessage("Error", message, TrayIcon.MessageType.ERROR);
    }else{
      System.out.println(message);
    }    
  }

  /**
   * Check if roundtrip printing is turned on.
   *
   * @return true if the user has turned on the roundtrip
   */
  public boolean isRoundtripEnabled() {
    // roundtripItem is created only in initMenuItems, so in console mode this throws a
    // NullPointerException.
    return roundtripItem.getState();
  }

  /**
   * Create an image from a file on the images directory
   *
   * @param imageName the name of the image file to get
   * @return the image
   */
  private Image getImage(String imageName) {
    // The path is relative to this class's package, so images must sit in an images folder next to
    // the class.
    URL imgURL = getClass().getResource("images/" + imageName);
    return Toolkit.getDefaultToolkit().getImage(imgURL);
  }

  /**
   * Initialize all menu items, also setting properties and actions when needed.
   */
  private void initMenuItems() {
    consoleItem = new MenuItem("Console");
    consoleItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Desktop d = Desktop.getDesktop();
        try {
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
        // Pause and Resume only change the icon, the log and which item is enabled; the server is
        // not touched here.
        trayIcon.setImage(getImage("ledorange.png"));
        System.out.println("Paused");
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
    // Also used at startup as the shutdown path; it is called with a null event, so the listener
    // must not use its argument.
    exitItem = new MenuItem("Exit");
    exitItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        System.out.println("Exit");
        // The server is cleared after closing, so a second Exit does not close it twice.
        if (server != null){
            server.close();
            server = null;
        }
        if (useTray){
          getTray().remove(trayIcon);
        }
        System.exit(0);
      }
    });
    aboutItem = new MenuItem("About");
    aboutItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        openPage("http://localhost:8888/tdown/GetInfo");
      }
    });
    patchItem = new MenuItem("Create patch");
    patchItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        openPage("http://localhost:8888/tdown/PatchGen");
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
    // Roundtrip defaults to on when the property is missing.
    roundtripItem.setState(cfg.getBoolean("ROUNDTRIP", true));
    roundtripItem.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        Config cfg = Config.getInstance();
        cfg.setProperty("ROUNDTRIP", String.valueOf(roundtripItem.getState()));
        try {
          // A failed save keeps the new state for this run only.
          cfg.save();
        } catch (IOException ex) {
          // ignore: if not saved, just let continue.
        }
      }
    });
  }

  private void openPage(String url) {
    // Does nothing when desktop browsing is not supported.
    if (Desktop.isDesktopSupported()) {
      Desktop desktop = Desktop.getDesktop();
      try {
        desktop.browse(new URI(url));
      } catch (Exception ex) {
        Logger.getLogger(TrayIconMenu.class.getName()).log(Level.SEVERE, null, ex);
      }
    }    
  }

  public void setTray(boolean b) {
    useTray = b;
  }

  /**
   * Start a thread to print data through the roundtrip.
   */
  private void startPrinterThread() {
    PrintSpoolThread t = new PrintSpoolThread();
    t.start();
  }

  /**
   * Created on first use so that SystemTray is never asked for when the tray is off.
   */
  private SystemTray getTray() {
    if (tray == null){
        tray = SystemTray.getSystemTray();
    }
    return tray;
  }
}
