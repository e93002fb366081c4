/*
 * Builds the main window: a chart area above a control panel with ticker, days-back and
 * moving-average controls. setSymbol fetches on a background thread, trying each QuoteSource in
 * turn. The first success resizes the moving-average scrollbar to its closes, hands the source to
 * the chart with the symbol's bought-at price, and shows the last close. Window size, days back,
 * moving average and proxy settings live in one properties file and the watched symbols in
 * another; both are read at startup and written by quit, which then exits. initProps creates the
 * settings object, so it runs before anything that stores into it.
 */
package com.valnetix.charts;

import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class StockCharts extends Frame {
    /**
     * Both files are opened by bare name, so they resolve against the working directory.
     */
    private static final String PROP_FILE = "chartprops.txt";
    private static final String SYMBOLS_FILE = "symbols.txt";
    /**
     * Shown in the ticker field when no symbol is given, and never accepted by Watch.
     */
    private static final String SYMBOL_PROMPT = "symbol";
    private static final int DEFAULT_MOVING_AVERAGE_DAYS = 30;
    private static final int DEFAULT_DESIRED_DAYS_BACK = 300;
    private static final int SCROLL_THUMB_WIDTH = 20;

    private ChartArea m_chart_area = new ChartArea();
    private Label m_lastPrice = null;
    private LabeledTypein m_closesTypein =
            new LabeledTypein("Days Back:", Integer.toString(DEFAULT_DESIRED_DAYS_BACK));
    private TextField m_symbolTypeinText;
    private PopupMenu m_symbolChooser = new PopupMenu();
    private Label m_moving_average_label = new Label(Integer.toString(DEFAULT_MOVING_AVERAGE_DAYS));
    private Properties m_chartProps = null;
    /**
     * Runs during field setup, before the constructor body. Entries are looked up by upper-case
     * symbol and their values serve as bought-at price strings; Watch stores an empty one.
     */
    private SortingProps m_symbols = loadSymbols();
    private SymbolListEditor m_symbol_editor = new SymbolListEditor(m_symbols, this);
    /**
     * Tried in order; the first whose initSymbol returns true is charted.
     */
    private QuoteSource[] m_sources = {
        new YahooQuotes()
    };
    /**
     * Starts at value 30 with a 20-wide thumb over 1 to 220, so at most 200 is reachable until
     * setMovingAverageDays resets the range.
     */
    private Scrollbar m_aveScroller = new Scrollbar(Scrollbar.HORIZONTAL,
            DEFAULT_MOVING_AVERAGE_DAYS,
            SCROLL_THUMB_WIDTH,
            1,
            220) {
        public Dimension getPreferredSize() { return new Dimension(200, 20); }
    };
    private QuoteSource m_quoteSource;

    public StockCharts(String symbol) {
        // Closing disposes the frame, and the resulting windowClosed runs quit, so closing saves
        // settings just as the Quit menu does.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ((Window) e.getSource()).dispose();
            }

            public void windowClosed(WindowEvent e) {
                quit();
            }
        });
        // A saved width and height applied by initProps replace this.
        setSize(600, 400);

        initProps();

        //Menus
        MenuBar menubar = new MenuBar();
        setMenuBar(menubar);
        Menu filemenu = new Menu("File");
        menubar.add(filemenu);
        MenuItem m = filemenu.add(new MenuItem("Quit"));
        m.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                quit();
            }
        });
        Menu editmenu = new Menu("Edit");
        menubar.add(editmenu);
        m = editmenu.add(new MenuItem("Symbols..."));
        m.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                m_symbol_editor.setVisible(true);
            }
        });
        Menu settingsmenu = new Menu("Settings");
        menubar.add(settingsmenu);

        m = settingsmenu.add(new MenuItem("Set Proxy"));
        m.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Modal, so setVisible blocks until the dialog is disposed; only OK stores the
                // values, and initProps then copies them into the system properties.
                ProxyDialog pd = new ProxyDialog(StockCharts.this);
                pd.setModal(true);
                pd.setVisible(true);
                if (pd.hasData()) {
                    m_chartProps.put("proxy.host", pd.getHost());
                    m_chartProps.put("proxy.port", pd.getPort());
                    initProps();
                }
            }
        });
        m = settingsmenu.add(new MenuItem("Clear Proxy"));
        m.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // initProps then finds no host and removes the proxy system properties as well.
                m_chartProps.remove("proxy.host");
                m_chartProps.remove("proxy.port");
                initProps();
            }
        });

        // With the frame's default border layout this fills the centre; the control panel goes
        // south.
        add(m_chart_area);
        setTitle("Stock Charts by Alex Sample - Sample Works");

        LabeledTypein symboltypein =
                new LabeledTypein("Ticker:", (symbol == null) ? SYMBOL_PROMPT : symbol);
        m_symbolTypeinText = symboltypein.getTextField();
        // Shared by the ticker and days-back fields, so Enter in either one reloads the typed
        // symbol.
        KeyAdapter do_it_adapter = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    setSymbol(m_symbolTypeinText.getText());
                    m_symbolTypeinText.selectAll();
                }
            }
        };
        m_symbolTypeinText.setEditable(true);
        m_symbolTypeinText.selectAll();
        m_symbolTypeinText.addKeyListener(do_it_adapter);
        Panel control_panel = new Panel(new FlowLayout());
        control_panel.add(symboltypein);

        ArrowButton chooser_launcher = new ArrowButton();
        control_panel.add(chooser_launcher);
        control_panel.add(m_symbolChooser);
        // The popup is rebuilt on every press so it reflects symbols added or edited since.
        chooser_launcher.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshSymbolChooser();
                m_symbolChooser.show(chooser_launcher, 0, 0);
            }
        });

        m_closesTypein.getTextField().addKeyListener(do_it_adapter);
        control_panel.add(m_closesTypein);
        Button eb = new Button("Enter") {
            // Reselects the ticker text each time this button repaints.
            public void paint(Graphics g) {
                super.paint(g);
                m_symbolTypeinText.selectAll();
            }
        };
        eb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSymbol(m_symbolTypeinText.getText());
                m_symbolTypeinText.selectAll();
            }
        });
        control_panel.add(eb);

        m_aveScroller.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // The dragged value is capped at the days-back count before use.
                setMovingAverageDays(e.getValue());
            }
        });
        control_panel.add(new Label("Moving Average Days: "));
        control_panel.add(m_moving_average_label);
        control_panel.add(m_aveScroller);

        // The blank text gives the label a preferred width wide enough for the later price text.
        m_lastPrice = new Label("                               ");
        control_panel.add(m_lastPrice);
        add("South", control_panel);

        // With a null symbol nothing is fetched. Started last, once the fetch's labels exist.
        setSymbol(symbol);
    }

    /**
     * Lists saved symbols in sorted order, each loading itself into the ticker field and chart
     * when chosen, then adds Watch and Edit entries.
     */
    private void refreshSymbolChooser() {
        m_symbolChooser.removeAll();
        String[] symbols = m_symbols.getSortedKeys();
        for (int i = 0; i < symbols.length; i++) {
            String name = symbols[i];
            MenuItem mi = new MenuItem(name);
            m_symbolChooser.add(mi);
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    m_symbolTypeinText.setText(name);
                    m_symbolTypeinText.selectAll();
                    setSymbol(name);
                }
            });
        }
        m_symbolChooser.addSeparator();

        // The text and the test are captured when the menu is built, so Watch adds what was typed
        // then. Watch is enabled only for non-empty text that is neither already saved in upper
        // case nor the prompt.
        final String current = m_symbolTypeinText.getText();
        final boolean unique_symbol = ((current != null) &&
                (current.length() > 0) &&
                (m_symbols.get(current.toUpperCase()) == null) &&
                !current.equalsIgnoreCase(SYMBOL_PROMPT));
        MenuItem watcher = new MenuItem("Watch");
        watcher.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (unique_symbol) {
                    // Saved with an empty bought-at price, which leaves the chart unshaded.
                    m_symbols.put(current.toUpperCase(), "");
                }
            }
        });
        watcher.setEnabled(unique_symbol);
        m_symbolChooser.add(watcher);

        MenuItem mi = new MenuItem("Edit...");
        m_symbolChooser.add(mi);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                m_symbol_editor.setVisible(true);
            }
        });
    }

    /**
     * Falls back to 300 for anything but a positive integer: "90" gives 90, while "-5" and "abc"
     * give 300.
     */
    private int getDesiredDays(String str) {
        try {
            int days = Integer.parseInt(str);
            if (days <= 0) return DEFAULT_DESIRED_DAYS_BACK;
            else return days;
        } catch (Exception e) {
            return DEFAULT_DESIRED_DAYS_BACK;
        }
    }

    /**
     * Saves the window size and the raw days-back text, then the symbol list, ignoring write
     * failures, and ends the process.
     */
    private void quit() {
        if (m_chartProps == null) return;  // don't poke this properties file if none was used.
        m_chartProps.put("width", Integer.toString(getSize().width));
        m_chartProps.put("height", Integer.toString(getSize().height));
        m_chartProps.put("daysback", m_closesTypein.getTextField().getText());
        try {
            FileOutputStream out = new FileOutputStream(PROP_FILE);
            m_chartProps.save(out, "---Stock Chart Properties---");
            out.close();
        } catch (IOException e2) {
        }
        try {
            FileOutputStream out = new FileOutputStream(SYMBOLS_FILE);
            m_symbols.save(out, "---Stock Chart Symbols---");
            out.close();
        } catch (IOException e2) {
        }
        System.exit(0);
    }

    /**
     * A missing or unreadable file leaves an empty list.
     */
    private SortingProps loadSymbols() {
        SortingProps symbols = new SortingProps();
        try {
            FileInputStream in = new FileInputStream(SYMBOLS_FILE);
            symbols.load(in);
            in.close();
        } catch (IOException e2) {
        }
        return symbols;
    }

    /**
     * The file is read only on the first call, the constructor's; later calls after proxy changes
     * just reapply the stored values. A missing file leaves an empty set; a bad size value skips
     * the resize.
     */
    private void initProps() {
        if (m_chartProps == null) {
            m_chartProps = new Properties();
            try {
                FileInputStream in = new FileInputStream(PROP_FILE);
                m_chartProps.load(in);
                in.close();
                int width = new Integer(m_chartProps.getProperty("width", "600")).intValue();
                int height = new Integer(m_chartProps.getProperty("height", "400")).intValue();
                setSize(width, height);
            } catch (Exception e) {
            }
        }
        // Copies a stored host into system-wide proxyHost and proxySet entries; the port follows
        // only if one is stored.
        if (m_chartProps.get("proxy.host") != null) {
            System.getProperties().put("proxyHost", m_chartProps.get("proxy.host"));
            System.getProperties().put("proxySet", "true");
            if (m_chartProps.get("proxy.port") != null)
                System.getProperties().put("proxyPort", m_chartProps.get("proxy.port"));
        } else {
            // With no host, the proxy entries are cleared from both the settings and the system
            // properties.
            m_chartProps.remove("proxySet");
            m_chartProps.remove("proxyHost");
            m_chartProps.remove("proxyPort");
            System.getProperties().remove("proxySet");
            System.getProperties().remove("proxyHost");
            System.getProperties().remove("proxyPort");
        }

        String desired_days_back = (String) m_chartProps.get("daysback");
        if (desired_days_back != null) {
            try {
                int dc = Integer.parseInt(desired_days_back);
                // Only a positive integer is restored; setMovingAverageDays(int) takes 300 for
                // anything else typed there.
                if (dc > 0)
                    m_closesTypein.getTextField().setText(desired_days_back);
            } catch (NumberFormatException e) {
            }
        }

        // Unparseable text falls back to 30; the value is applied to the label, the chart and the
        // scrollbar.
        String desired_moving_average_days_string = (String) m_chartProps.get("movingaveragedays");
        if (desired_moving_average_days_string != null) {
            int desired_moving_average_days = DEFAULT_MOVING_AVERAGE_DAYS;
            try {
                desired_moving_average_days =
                        Integer.parseInt(desired_moving_average_days_string);
            } catch (Exception e) {
            }
            setMovingAverageDays(desired_moving_average_days);
            m_aveScroller.setValue(desired_moving_average_days);
        }
    }

    /**
     * Each call starts a new thread, showing a wait cursor until one source succeeds or every
     * source has been tried.
     */
    public void setSymbol(final String symbol) {
        if (symbol != null) {
            Thread symbol_looker = new Thread(new Runnable() {
                public void run() {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    for (int i = 0; i < m_sources.length; i++) {
                        // Days back is read from the field when the fetch runs, not when it was
                        // requested.
                        if (m_sources[i].initSymbol(symbol, getDesiredDays(m_closesTypein.getText()))) {
                            // Resizes the scrollbar to the number of closes actually received.
                            setMovingAverageDays(
                                    m_aveScroller.getValue(), m_sources[i].getCloses().length);
                            m_chart_area.setSource(m_sources[i],
                                    m_aveScroller.getValue(),
                                    m_symbols.get(symbol.toUpperCase()));
                            m_lastPrice.setText("Last Close: $" + m_sources[i].getCurrentPrice());
                            break;
                        }
                    }
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
            symbol_looker.start();
        }
    }

    /**
     * Caps the window at totaldays and sets the scrollbar's maximum to totaldays plus its thumb,
     * so the highest reachable value is totaldays. For example, 250 days gives a 25-wide thumb, a
     * maximum of 275 and values 1 to 250. The setting is stored for quit to save and shown in the
     * label and chart.
     */
    private void setMovingAverageDays(int madays, int totaldays) {
        if (madays > totaldays) madays = totaldays;
        int visible = totaldays / 10;
        if (visible < 1) visible = 1;
        int value = m_aveScroller.getValue();
        if (value > totaldays) value = totaldays;
        m_aveScroller.setValues(value, visible, 1, totaldays + visible);
        m_chartProps.put("movingaveragedays", madays + "");
        m_moving_average_label.setText(madays + "");
        m_chart_area.setMovingAverage(madays);
    }

    /**
     * Takes the total from the days-back field, so the cap is the requested count rather than the
     * received one.
     */
    private void setMovingAverageDays(int madays) {
        int cur_max = getDesiredDays(m_closesTypein.getTextField().getText());
        setMovingAverageDays(madays, cur_max);
    }

    public static void main(String[] args) {
        // The first argument, if any, is the initial symbol.
        final StockCharts cht = new StockCharts((args.length > 0) ? args[0] : null);
        cht.setVisible(true);
    }
}
