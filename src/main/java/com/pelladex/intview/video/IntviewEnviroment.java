/*
 * Builds an SWT screen from a record descriptor and keeps every piece of state in static fields
 * guarded by the class lock. buildVideo registers the record as a display-wide key filter and
 * creates a Canvas laid out by IntViewLayout. It then walks the father's field grid and creates
 * one widget for each enabled cell, choosing a custom manager, a label, a combo or an input
 * widget. setControlProperty styles each widget from the property mapped to its attributes and may
 * mark it as the forced focus target, and setUpVideoDefault repaints the default background
 * whenever a control is resized. setProperties must install both maps before a build, and
 * unloadVideo removes the key filter that buildVideo added.
 */
package com.pelladex.intview.video;

import com.pelladex.intview.enums.EnviromentPropertyType;
import com.pelladex.intview.enums.EnviromentVideoScope;
import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.exceptions.ClassException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.layout.IntViewLayout;
import com.pelladex.intview.layout.IntViewLayoutData;
import com.pelladex.intview.manager.IntviewVideoWindow;
import com.pelladex.intview.properties.EnviromentProperty;
import com.pelladex.intview.properties.VideoProperty;
import com.pelladex.intview.video.customwidgets.CCombo;
import com.pelladex.intview.video.customwidgets.CustButton;
import com.pelladex.intview.video.customwidgets.CustCCombo;
import com.pelladex.intview.video.customwidgets.CustomLoader;
import com.pelladex.intview.video.customwidgets.GenericCustomWidget;
import com.pelladex.intview.video.customwidgets.IOCustomWidget;
import com.pelladex.intview.video.customwidgets.LabelCustomWidget;
import com.pelladex.intview.video.customwidgets.SubfileDecoration;

import java.util.Collection;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Classe che istanzia il video a partire da un descrittore astratto. I
 * controlli vengono disposti attraverso un'istanza di "IntViewLayout"
 * impostata sul "Canvas" creato all'interno del video.
 * 
 */
public class IntviewEnviroment {

    /**
     * La spaziatura tra le righe
     */
    public static final int VIDEO_ROW_SPACING = 2;

    /**
     * Il margine del video
     */
    public static final int VIDEO_MARGIN = 1;

    /**
     * Numero di colonne che possono essere usate dal decoratore del sottofile
     */
    public static final int DECORATION_COLS = 1;

    /**
     * First visible, enabled and editable widget met during the current build; it gets focus only
     * when no forced widget was recorded.
     */
    private static Control focusWid = null;
    /**
     * First widget whose applied property has the position flag since the last build started;
     * setControlProperty sets it and it takes precedence over focusWid.
     */
    private static Control forcedWid = null;

    /**
     * Proprietà visive associate a ciascun attributo video.
     */
    private static LinkedHashMap<VideoAttributeType, VideoProperty> videoProperties = null;

    /**
     * Proprietà degli ambienti del video
     */
    private static LinkedHashMap<EnviromentPropertyType, EnviromentProperty> envProperties = null;

    /**
     * Rappresentazione visuale del video creato a partire dal descrittore e
     * visualizzato all'interno di un oggetto "Composite"
     * 
     * @param video
     *            Composite all'interno del quale deve essere impostato il video
     * @param videoRec
     *            Riferimento al descrittore di cui dovrà essere generata la
     *            rappresentazione
     * @param font
     *            Font usato dal layout del video
     * @param inWin
     *            Indicazione se è all'interno di una finestra
     * @throws IntViewException
     *             In caso di errore nella costruzione del video
     * @see IntViewLayout
     */
    public static synchronized void buildVideo(Composite video,
            final VideoRecord videoRec, Font font, boolean inWin)
            throws IntViewException {
        // An IntViewException is rethrown unchanged, while any other exception, including a
        // NullPointerException from an unset property map, is wrapped in a VideoException.
        try {
            // Both focus targets are cleared so that a widget from an earlier screen can never
            // receive focus here.
            focusWid = null;
            forcedWid = null;
            boolean firstWid = true;
            // The record sees every KeyDown on the display before the widgets do; unloadVideo must
            // be called with the same record, or the filter stays registered after the screen is
            // gone.
            video.getDisplay().addFilter(SWT.KeyDown, videoRec);
            Canvas canvas = new Canvas(video, SWT.NONE);
            canvas.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
                    | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
            // The grid is read as vf[row][col] with zero-based indexes up to the record's row and
            // column counts, so it must be at least that large.
            com.pelladex.intview.video.VideoField[][] vf = videoRec.getFather()
                    .getVideoFields();
            SubfileDecoration sflDec = videoRec.getFather().getSflDecoration();
            int row = videoRec.getVideoRow();
            int col = videoRec.getVideoCol();
            // Every environment property is reset to this screen's size, so each enum value needs
            // an entry in envProperties; a missing entry fails with a NullPointerException.
            for (EnviromentPropertyType ept : EnviromentPropertyType.values()) {
                EnviromentProperty ep = envProperties.get(ept);
                ep.initVideo(row, col);
            }
            final IntViewLayout iwl = new IntViewLayout(row, col, font);
            canvas.setLayout(iwl);
            // The subfile decoration is created before any field widget, so it is the first child
            // of the canvas.
            if (null != sflDec) {
                Control dec = sflDec.loadWidgetCorrelated(canvas);
                sflDec.activateWidget(dec);
                IntViewLayoutData iwld = new IntViewLayoutData(
                        sflDec.getCoordinate());
                dec.setLayoutData(iwld);
            }
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    // Empty cells and disabled fields get no widget at all.
                    if (vf[i][j] == null) {
                        continue;
                    }
                    if (!vf[i][j].isFieldEnabled()) {
                        continue;
                    }
                    Control wid = null;
                    VideoCoordinate coor = vf[i][j].getVideoPlacement();
                    vf[i][j].setFieldDftValue(null);
                    GenericCustomWidget custWid = null;
                    String custMgr = vf[i][j].getCustomManager();
                    // Environments are tried in enum order and the first match wins. NORMAL scope
                    // is skipped inside a window, WINDOW scope is skipped outside one, and any
                    // other scope is checked in both cases.
                    if (custMgr == null) {
                        // il gestore personalizzato può derivare dall'ambiente
                        // che contiene il campo
                        for (EnviromentPropertyType ept : EnviromentPropertyType
                                .values()) {
                            EnviromentProperty ep = envProperties.get(ept);
                            if (ep.getVideoScope() == EnviromentVideoScope.NORMAL
                                    && inWin) {
                                continue;
                            }
                            if (ep.getVideoScope() == EnviromentVideoScope.WINDOW
                                    && !inWin) {
                                continue;
                            }
                            // The cell is passed with one-based coordinates, so vf[0][4] is tested
                            // as row 1, column 5.
                            if (ep.contains(vf[i][j].getVideoPlacement(),
                                    i + 1, j + 1)) {
                                custMgr = ep.getCustomManager();
                                break;
                            }
                        }
                    }
                    if (custMgr != null) {
                        // A ClassException leaves custWid null, so the field silently falls back
                        // to the built-in widgets below.
                        try {
                            custWid = CustomLoader.load(vf[i][j], custMgr);
                        } catch (ClassException e) {
                        }
                    }
                    // Fallback order is a label for constant or output fields, then a combo loaded
                    // with the fixed values, then a plain input widget; a loaded custom widget
                    // skips all three.
                    if (custWid == null
                            && (vf[i][j].getScope() == VideoFieldScope.CONSTANT || vf[i][j]
                                    .getScope() == VideoFieldScope.OUTPUT)) {
                        custWid = new LabelCustomWidget(vf[i][j]);
                    } else if (custWid == null
                            && vf[i][j].getFixedValues() != null) {
                        custWid = new CCombo(vf[i][j]);
                        custWid.loadParameters(vf[i][j].getFixedValues());
                    } else if (custWid == null) {
                        custWid = new IOCustomWidget(vf[i][j]);
                    }
                    // The field keeps a link to its custom widget so that later code can reach the
                    // control through the field.
                    wid = custWid.loadWidgetCorrelated(canvas);
                    custWid.activateWidget(wid);
                    vf[i][j].setCustomWidgetAttached(custWid);
                    // The canvas font and foreground are set first so that attribute properties
                    // applied next can override them.
                    wid.setFont(canvas.getFont());
                    wid.setForeground(canvas.getForeground());
                    // Active field attributes are applied first and the widget's own attributes
                    // afterwards, so for the same property the later call wins.
                    for (VideoAttribute attribute : vf[i][j].getAttributes()
                            .values()) {
                        if (attribute.isActive()) {
                            setControlProperty(wid, attribute.getAttrType());
                        }
                    }
                    Collection<VideoAttributeType> attCol = custWid
                            .getCustomVideoAttributes();
                    if (attCol != null) {
                        for (VideoAttributeType vat : attCol) {
                            setControlProperty(wid, vat);
                        }
                    }
                    // The layout data carries both the field's placement and the widget's
                    // preferred width.
                    IntViewLayoutData iwld = new IntViewLayoutData(coor);
                    iwld.setDefaultWidth(custWid.getDefaultWidth());
                    wid.setLayoutData(iwld);
                    // il primo controllo editabile riceve il focus
                    if (focusWid == null
                            && firstWid
                            && !(wid instanceof Label)
                            && !(wid instanceof CustButton)
                            && !(wid instanceof Link)
                            && (!(wid instanceof Button) || (((Button) wid)
                                    .getStyle() & SWT.PUSH) <= 0)) {
                        // This check runs after the attributes were applied, so an attribute that
                        // hides or disables the widget keeps it from taking default focus.
                        if (wid.isVisible() && wid.isEnabled()) {
                            if (!(wid instanceof Text)
                                    || ((Text) wid).getEditable()) {
                                focusWid = wid;
                                firstWid = false;
                            }
                        }
                    }
                }
            }
            // A position-flagged widget beats the first editable widget; when neither was found,
            // focus is left unchanged.
            if (forcedWid != null) {
                forcedWid.setFocus();
            } else if (focusWid != null) {
                focusWid.setFocus();
            }
        } catch (IntViewException e) {
            throw e;
        } catch (Exception e) {
            throw new VideoException("Errore di layout", e);
        }
    }

    /**
     * Only the key filter is removed; the canvas and widgets created by buildVideo are not
     * disposed here.
     */
    public static synchronized void unloadVideo(Composite video,
            final VideoRecord videoRec) throws IntViewException {
        try {
            video.getDisplay().removeFilter(SWT.KeyDown, videoRec);
        } catch (Exception e) {
            throw new VideoException("Errore di layout", e);
        }
    }

    /**
     * Applica a un controllo le proprietà visive associate all'attributo
     * video indicato.
     */
    public static synchronized void setControlProperty(Control wid,
            VideoAttributeType attr) throws IntViewException {
        try {
            // Attribute types with no entry in the map are ignored, while a null map throws and is
            // wrapped in a VideoException.
            VideoProperty vp = videoProperties.get(attr);
            if (vp == null) {
                return;
            }
            // Only the first position-flagged widget since the last reset is kept, so a later one
            // never replaces it.
            if (vp.isPosition() && forcedWid == null) {
                forcedWid = wid;
            }
            if (!vp.isEnabled()) {
                // A text field stays focusable but becomes read-only, while any other control is
                // fully disabled.
                if (wid instanceof Text) {
                    ((Text) wid).setEditable(false);
                } else {
                    wid.setEnabled(false);
                }
            }
            if (!vp.isVisible()) {
                wid.setVisible(false);
            }
            // A background colour is applied only when no gradient is configured, because
            // setUpVideoDefault paints gradients as a background image instead.
            if (vp.getBackgroundColor() != null
                    && vp.getGradientColor() == null) {
                wid.setBackground(vp.getBackgroundColor());
            }
            if (vp.getForegroundColor() != null) {
                wid.setForeground(vp.getForegroundColor());
            }
            if (vp.getTextFont() != null) {
                wid.setFont(vp.getTextFont());
            }
            // A border is added only when the property asks for it and the control is a text,
            // label, link or custom combo.
            if (!vp.isBorder()) {
                return;
            }
            if (!(wid instanceof Text) && !(wid instanceof Label)
                    && !(wid instanceof Link) && !(wid instanceof CustCCombo)) {
                return;
            }
            // bordo disegnato sul lato inferiore e destro del controllo
            wid.addPaintListener(new PaintListener() {
                // The lines are drawn on the parent at the control's bounds in parent coordinates.
                // Bounds x=10, y=5, w=100, h=20 give a bottom line from (10,25) to (110,25) and a
                // right line from (110,5) to (110,25).
                public void paintControl(PaintEvent e) {
                    try {
                        if (!(e.widget instanceof Control)) {
                            return;
                        }
                        Control ctrl = (Control) e.widget;
                        Rectangle r = ctrl.getBounds();
                        // A new GC is made for every paint and disposed afterwards; any failure
                        // while drawing is swallowed.
                        GC gc = new GC(ctrl.getParent());
                        gc.setForeground(ctrl.getDisplay().getSystemColor(
                                SWT.COLOR_DARK_GRAY));
                        gc.drawLine(r.x, r.y + r.height, r.x + r.width,
                                r.y + r.height);
                        gc.drawLine(r.x + r.width, r.y, r.x + r.width, r.y
                                + r.height);
                        gc.dispose();
                    } catch (Exception e1) {
                    }
                }
            });
        } catch (Exception e) {
            throw new VideoException(
                    "Errore in fase di settaggio degli attributi", e);
        }
    }

    /**
     * On every resize, RECORD_DEFAULT is reapplied and the gradient image is rebuilt at the new
     * size, the previous one disposed. A configured background image takes precedence over the
     * gradient. Errors are swallowed.
     */
    public static synchronized void setUpVideoDefault(Control control)
            throws IntViewException {
        try {
            // Each control gets its own listener, so every control keeps its own gradient image.
            control.addListener(SWT.Resize, new Listener() {
                // The gradient image made for the previous size, released when replaced
                private Image gradient = null;

                public void handleEvent(Event e) {
                    try {
                        Control comp = (Control) e.widget;
                        // The RECORD_DEFAULT styling is applied again on every resize, which also
                        // sets the background colour when no gradient is configured.
                        setControlProperty(comp,
                                VideoAttributeType.RECORD_DEFAULT);
                        VideoProperty vp = videoProperties
                                .get(VideoAttributeType.RECORD_DEFAULT);
                        if (vp == null) {
                            return;
                        }
                        // A configured image is used as it is; a gradient is built only when there
                        // is no image and both colours are set.
                        Image newImage = vp.getBackgroundImage();
                        if (newImage == null
                                && vp.getBackgroundColor() != null
                                && vp.getGradientColor() != null) {
                            Color bckCol = vp.getBackgroundColor();
                            Color grtCol = vp.getGradientColor();
                            Rectangle r = comp.getBounds();
                            // The size is clamped to at least 1 because an Image needs positive
                            // dimensions, so a zero-sized control gets a 1x1 image. The gradient
                            // runs from the gradient colour to the background colour, vertically
                            // for a Canvas and horizontally for other controls.
                            newImage = new Image(comp.getDisplay(), Math.max(1,
                                    r.width), Math.max(1, r.height));
                            GC gc = new GC(newImage);
                            gc.setForeground(grtCol);
                            gc.setBackground(bckCol);
                            gc.fillGradientRectangle(0, 0, r.width, r.height,
                                    e.widget instanceof Canvas);
                            gc.dispose();
                            // The old gradient is disposed only after the new one is ready, and a
                            // configured image is never stored here, so it is never disposed.
                            if (gradient != null) {
                                gradient.dispose();
                            }
                            gradient = newImage;
                        }
                        if (newImage == null) {
                            return;
                        }
                        comp.setBackgroundImage(newImage);
                        // A CTabFolder also gets the image as its selected-tab background so that
                        // the tabs match the body.
                        if (comp instanceof CTabFolder) {
                            CTabFolder folder = (CTabFolder) comp;
                            folder.setSelectionBackground(newImage);
                        }
                    } catch (Exception e1) {
                    }
                }
            });
        } catch (Exception e) {
            throw new VideoException(
                    "Errore in fase di settaggio default del video", e);
        }
    }

    /**
     * Returns a new application-modal, titled, tool-style window on the given shell for each call.
     */
    public static synchronized IntviewVideoWindow getDftWindow(Shell parent) {
        return new IntviewVideoWindow(parent, SWT.APPLICATION_MODAL
                | SWT.TITLE | SWT.TOOL);
    }

    /**
     * Both maps are stored as references, so later changes made by the caller are seen by the next
     * build and the next resize.
     */
    public static synchronized void setProperties(
            LinkedHashMap<VideoAttributeType, VideoProperty> videoProperties,
            LinkedHashMap<EnviromentPropertyType, EnviromentProperty> envProperties) {
        IntviewEnviroment.videoProperties = videoProperties;
        IntviewEnviroment.envProperties = envProperties;
    }

    public static synchronized VideoProperty getVideoProperty(
            VideoAttributeType type) {
        // Unlike setControlProperty, this returns null instead of failing when setProperties has
        // not been called yet.
        if (videoProperties == null) {
            return null;
        }
        return videoProperties.get(type);
    }
}
