/*
 * Turns a constant or output field that holds a command-key legend into push buttons on a shared
 * toolbar. Editable fields are shown through a plain IOCustomWidget instead. loadParameters must
 * run first, because it supplies the prefixes that mark function keys and Enter and the separator
 * that ends a key name. On build, loadCmd parses the field text from right to left into key and
 * label pairs, and loadButton adds a ToolItem for each recognised key. Pressing an item makes
 * keyPress send a synthetic KeyDown for that key to the active record.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Classe per il trattamento dei campi con Custom Command
 */

public class CCmd extends GenericCustomWidget implements ManageableWidget {
    private GenericCustomWidget innerWidget = null;
    private boolean isCommandField = false;
    /**
     * Upper-cased prefixes from the first parameter, split on semicolons. A key that starts with
     * one of them and has more characters after it is handed to loadButton with the rest as its
     * command number.
     */
    private String[] cfPrefix = null;
    /**
     * Upper-cased names from the second parameter. A key equal to one of them yields an ENTER
     * button.
     */
    private String[] enterPrefix = null;
    /**
     * Character that switches the parser between label text and key name.
     */
    private char charSeparator = ' ';
    
    /**
     * Costruttore
     */
    public CCmd(VideoField videoField) {
        super(videoField);
        locInit();
    }
    /**
     * Init locale
     */
    private void locInit() {
        if (videoField.getScope() != VideoFieldScope.CONSTANT && videoField.getScope() != VideoFieldScope.OUTPUT) {
            innerWidget = new IOCustomWidget(videoField);
            isCommandField = false;
        } else {
            innerWidget = new CHide(videoField);
            isCommandField = true;
        }
    }
    /**
     * Gestione dei parametri
     */
    public void loadParameters(String[] cmbVals) throws IntViewException {
        // At least three parameters are required. Fewer makes an index access fail, which is
        // rethrown as a VideoException.
        try {
            // Primo parametro
            cfPrefix = cmbVals[0].toUpperCase().split(";");
            
            // Secondo parametro
            enterPrefix = cmbVals[1].toUpperCase().split(";");
            
            // Terzo parametro
            String c = cmbVals[2];
            if (c.length() > 0) {
                // Only the first character of the third parameter is used.
                charSeparator = c.toCharArray()[0]; 
            } else {
                charSeparator = ' '; 
            }
        } catch (Exception e) {
            throw new VideoException("Errore in fase di gestione dei tasti di command", e);
        }
    }
    /**
     * Caricamento del widget correlato
     */
    public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
        if (isCommandField) {
            loadCmd(videoField.getFieldValue().trim()); 
        }
        return innerWidget.loadWidgetCorrelated(parent);
    }
    /**
     * Caricamento dei bottoni
     */
    private void loadCmd(String value) throws IntViewException {
        try {
            // Interpreta
            ToolBar cButton = videoField.getFather().getFather().getManager().getManager().getCmdButtons();
            // key and val are parallel arrays filled from the last slot downward, each slot
            // holding one key with its label. There are only 132 slots, so more pairs push index
            // below zero, and the failure is rethrown as a VideoException.
            String[] key = new String[132];
            String[] val = new String[132];
            char[] ch = value.toCharArray();
            int index = key.length - 1;
            boolean isKey = false;
            boolean firstK = false;
            // Example with separator '=' and text "F3=Exit F12=Back". Going right to left, "Back"
            // fills val[131]. '=' switches to key mode, and "F12" fills key[131]. The space after
            // the key name ends it and moves to slot 130. Then "Exit" and "F3" fill slot 130.
            for (int i = ch.length - 1; i >= 0; i--) {
                if (charSeparator == ch[i]) {
                    isKey = !isKey;
                    if (isKey) {
                        firstK = true; 
                    }
                } else {
                    if (isKey) {
                        // Spaces met before the first key character, as in "F3 =Exit", are
                        // skipped. A space after key characters ends the key and moves to the next
                        // lower slot.
                        if (ch[i] == ' ') {
                            if (!firstK) {
                                isKey = false;
                                index--;
                            }
                        } else {
                            firstK = false;
                            if (key[index] != null) {
                                key[index] = ch[i] + key[index];   
                            } else {
                                key[index] = String.valueOf(ch[i]);
                            }
                        }
                    } else {
                        // Label characters, spaces included, are prepended as read; loadButton
                        // trims the label later.
                        if (val[index] != null) {
                            val[index] = ch[i] + val[index];   
                        } else {
                            val[index] = String.valueOf(ch[i]);
                        }
                    }
                }
            }
            
            // Trasforma
            boolean ok = false;
            // Starts at the last slot used and moves upward, so buttons follow the left-to-right
            // order of the text. It stops at the first slot with no key.
            for (int i = index; i < key.length; i++) {
                if (key[i] != null) {
                    // Both the key and the prefixes are upper-cased, so matching ignores case.
                    String v = key[i].toUpperCase();
                    ok = false;
                    // Enter names are tried first and need an exact match. Otherwise the first
                    // function prefix that is strictly shorter than the key wins. For example,
                    // prefix "CF" and key "CF12" give command number "12". Keys that match neither
                    // get no button.
                    for (int j = 0; j < enterPrefix.length; j++) {
                        if (v.equals(enterPrefix[j])) {
                            ok = true;
                            loadButton(cButton, val[i], null);
                            break; 
                        }
                    }
                    if (!ok) {
                        for (int j = 0; j < cfPrefix.length; j++) {
                            if (v.startsWith(cfPrefix[j])) {
                                if (v.length() > cfPrefix[j].length()) {
                                    loadButton(cButton, val[i], v.substring(cfPrefix[j].length()));
                                    break; 
                                }
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            // Repacks the toolbar and re-lays out its parent so the newly added items are sized
            // and shown.
            cButton.pack(true);
            cButton.getParent().layout(true);
        } catch (Exception e) {
            throw new VideoException("Errore in fase di interpretazione tasti di comando", e);
        }
    }
    /**
     * Caricamento dei bottoni
     */
    private void loadButton(ToolBar base, String value, String numOfCmd) {
        String val = "";
        int k = 0;
        int s = 0;
        // Tipo di decodifica
        if (numOfCmd != null) {
            // Tasti di comando
            try {
                // A remainder that is not a number throws, and the catch below returns without
                // adding a button; numbers outside 1–24 return the same way.
                int cmdIndex = Integer.parseInt(numOfCmd);
                if (cmdIndex < 1 || cmdIndex > 24) {
                    return;
                }
                val = "F" + String.valueOf(cmdIndex);
                // 1–12 map to F1–F12 with no modifier, and 13–24 reuse F1–F12 with SWT.SHIFT. For
                // example, 15 becomes Shift+F3, while its label still reads "F15".
                switch (cmdIndex) {
                case 1:
                    k = SWT.F1;
                    s = 0;
                    break;
                case 2:
                    k = SWT.F2;
                    s = 0;
                    break;
                case 3:
                    k = SWT.F3;
                    s = 0;
                    break;
                case 4:
                    k = SWT.F4;
                    s = 0;
                    break;
                case 5:
                    k = SWT.F5;
                    s = 0;
                    break;
                case 6:
                    k = SWT.F6;
                    s = 0;
                    break;
                case 7:
                    k = SWT.F7;
                    s = 0;
                    break;
                case 8:
                    k = SWT.F8;
                    s = 0;
                    break;
                case 9:
                    k = SWT.F9;
                    s = 0;
                    break;
                case 10:
                    k = SWT.F10;
                    s = 0;
                    break;
                case 11:
                    k = SWT.F11;
                    s = 0;
                    break;
                case 12:
                    k = SWT.F12;
                    s = 0;
                    break;
                case 13:
                    k = SWT.F1;
                    s = SWT.SHIFT;
                    break;
                case 14:
                    k = SWT.F2;
                    s = SWT.SHIFT;
                    break;
                case 15:
                    k = SWT.F3;
                    s = SWT.SHIFT;
                    break;
                case 16:
                    k = SWT.F4;
                    s = SWT.SHIFT;
                    break;
                case 17:
                    k = SWT.F5;
                    s = SWT.SHIFT;
                    break;
                case 18:
                    k = SWT.F6;
                    s = SWT.SHIFT;
                    break;
                case 19:
                    k = SWT.F7;
                    s = SWT.SHIFT;
                    break;
                case 20:
                    k = SWT.F8;
                    s = SWT.SHIFT;
                    break;
                case 21:
                    k = SWT.F9;
                    s = SWT.SHIFT;
                    break;
                case 22:
                    k = SWT.F10;
                    s = SWT.SHIFT;
                    break;
                case 23:
                    k = SWT.F11;
                    s = SWT.SHIFT;
                    break;
                case 24:
                    k = SWT.F12;
                    s = SWT.SHIFT;
                    break;
                }
            } catch (Exception e) {
                return;
            }
        } else {
            // Tasto di enter
            k = SWT.CR;
            s = 0;
            val = "ENTER";
        }
        // Definizione
        final int key = k;
        final int state = s;
        ToolItem butt = new ToolItem(base, SWT.PUSH | SWT.LEFT);
        // The label is the key name plus the trimmed text, e.g. "F3-Exit" or "ENTER-Confirm"; a
        // key with no text after its separator gets "F3-".
        butt.setText(val + "-" + (value == null ? "" : value.trim()));
        butt.setToolTipText(butt.getText());
        butt.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                keyPress(event.widget, key, state);
            }
        });
    }
    /**
     * Emulazione pressione di un tasto da una pressione di un pulsante
     */
    private void keyPress(Widget w, int key, int mask) {
        // The event is handed straight to the active record's handleEvent instead of being posted
        // to the display, with keyCode and stateMask carrying the key the button stands for.
        Event evt = new Event();
        evt.keyCode = key;
        evt.stateMask = mask;
        evt.type = SWT.KeyDown;
        videoField.getFather().getFather().getManager().getActiveRecord().handleEvent(evt);
    }
}
