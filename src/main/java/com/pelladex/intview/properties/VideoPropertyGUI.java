/*
 * Builds an SWT panel for editing an array of VideoProperty entries one at a time. getUI must run
 * first: it creates every widget, fills the combo with one description per array entry in array
 * order, and leaves all editors disabled. Choosing a combo entry runs loadData, which copies that
 * entry's flags, resources and image path into the widgets and the pending fields bckCol, grtCol,
 * frgCol and txtFont. It then enables the editors that the entry's attribute type allows. The
 * colour, font and file choosers only change those pending fields or the path text; nothing
 * reaches the property until saveData writes them back to the entry still selected.
 */
package com.pelladex.intview.properties;

import com.pelladex.intview.enums.VideoAttributeType;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

public class VideoPropertyGUI implements SelectionListener, VideoGUI {
	
	/**
	 * The caller's array itself, not a copy; combo index i refers to props[i], which both loadData
	 * and saveData rely on.
	 */
	private VideoProperty[] 	props 					= null;

	private Combo				combo					= null;
	
	private Button				bBckEnabled				= null;
	private Canvas				bBckExample				= null;
	private Button				bBckChoice				= null;
	
	private Button				bGrtEnabled				= null;
	private Canvas				bGrtExample				= null;
	private Button				bGrtChoice				= null;

	private Button				bFrgEnabled				= null;
	private Canvas				bFrgExample				= null;
	/**
	 * Root of the panel, also used to reach the shell for dialogs, the display for new resources,
	 * and the default background and font.
	 */
	private Canvas				cVideoProps				= null;
	private Button				bFrgChoice				= null;

	private Button				bFontEnabled			= null;
	private Label				bFontExample			= null;
	private Button				bFontChoice				= null;
	
	private Button				bVisible				= null;
	private Button				bEnabled				= null;
	private Button				bPosition				= null;
	private Button				bBorder					= null;

	/**
	 * Pending resources for the selected entry: either the instances the property already holds,
	 * set by loadData, or new ones made by the chooser buttons. saveData hands them to the
	 * property, which then owns and disposes them.
	 */
	private Color				bckCol					= null;
	private Color				grtCol					= null;
	private Color				frgCol					= null;

	private Text				tBkgImg		= null;	
	private Button				bImgChoice		= null;	
	
	/**
	 * Same role as the pending colours above, for the text font.
	 */
	private Font				txtFont					= null;

	public VideoPropertyGUI(VideoProperty[] props) {
		super();
		this.props = props;
	}
	
	@Override
	public Composite getUI(Composite parent) {
		// Four columns: each row is a label plus three cells, so rows with fewer widgets span the
		// remaining columns.
		cVideoProps = new Canvas (parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		cVideoProps.setLayoutData(gd);

		GridLayout layout = new GridLayout(4, false);
		cVideoProps.setLayout(layout);

		Label l = new Label(cVideoProps, SWT.NONE);
		l.setText("Propriet\u00e0");
		
		// Descriptions are built in array order so that a combo index matches the props index.
		String[] des = new String[props.length];
		for(int i=0; i<props.length; i++)
			des[i] = VideoAttributeType.getPropertyDescription(props[i].getAttributeType());
		combo = new Combo(cVideoProps, SWT.READ_ONLY);
		combo.setItems(des);
		// The panel itself handles combo selection; see widgetSelected.
		combo.addSelectionListener(this);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.grabExcessHorizontalSpace = true;		
		combo.setLayoutData(gd);

		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Colore di sfondo");

		bBckEnabled = new Button(cVideoProps, SWT.CHECK);
		// Ticking or unticking only enables the swatch and the chooser; the colour is dropped from
		// the property only when saveData runs with the box unticked.
		bBckEnabled.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean b = bBckEnabled.getSelection();
				bBckExample.setEnabled(b);
				bBckChoice.setEnabled(b);
			}
		});
		
		bBckExample = new Canvas (cVideoProps, SWT.NONE);
		gd = new GridData();
		gd.widthHint=30;
		gd.heightHint=30;
		bBckExample.setLayoutData(gd);

		bBckChoice = new Button(cVideoProps, SWT.PUSH);
		bBckChoice.setText("Scelta colore");
		bBckChoice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bBckChoice.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled dialog returns null and leaves bckCol and the swatch unchanged; an
				// accepted choice becomes the pending background colour that saveData stores.
				ColorDialog cd = new ColorDialog(cVideoProps.getShell());
				RGB col = cd.open();
				if(col!=null) {
					bckCol = new Color(cVideoProps.getShell().getDisplay(), col);
					bBckExample.setBackground(bckCol);
				}
			}
		});

		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Colore gradiente");

		bGrtEnabled = new Button(cVideoProps, SWT.CHECK);
		bGrtEnabled.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean b = bGrtEnabled.getSelection();
				bGrtExample.setEnabled(b);
				bGrtChoice.setEnabled(b);
			}
		});
		
		bGrtExample = new Canvas (cVideoProps, SWT.NONE);
		gd = new GridData();
		gd.widthHint=30;
		gd.heightHint=30;
		bGrtExample.setLayoutData(gd);

		bGrtChoice = new Button(cVideoProps, SWT.PUSH);
		bGrtChoice.setText("Scelta colore");
		bGrtChoice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bGrtChoice.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Works like the background chooser, for the gradient colour.
				ColorDialog cd = new ColorDialog(cVideoProps.getShell());
				RGB col = cd.open();
				if(col!=null) {
					grtCol = new Color(cVideoProps.getShell().getDisplay(), col);
					bGrtExample.setBackground(grtCol);
				}
			}
		});

		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Colore del testo");

		bFrgEnabled = new Button(cVideoProps, SWT.CHECK);
		bFrgEnabled.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean b = bFrgEnabled.getSelection();
				bFrgExample.setEnabled(b);
				bFrgChoice.setEnabled(b);
			}
		});
		
		bFrgExample = new Canvas (cVideoProps, SWT.NONE);
		gd = new GridData();
		gd.widthHint=30;
		gd.heightHint=30;
		bFrgExample.setLayoutData(gd);

		bFrgChoice = new Button(cVideoProps, SWT.PUSH);
		bFrgChoice.setText("Scelta colore");
		bFrgChoice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bFrgChoice.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog cd = new ColorDialog(cVideoProps.getShell());
				RGB col = cd.open();
				if(col!=null) {
					frgCol = new Color(cVideoProps.getShell().getDisplay(), col);
					bFrgExample.setBackground(frgCol);
				}
			}
		});
		
		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Immagine di sfondo");
		
		// Holds the image path; the chooser only fills it in, and saveData is what loads the image
		// from it.
		tBkgImg = new Text(cVideoProps, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		tBkgImg.setLayoutData(gd);

		bImgChoice = new Button(cVideoProps, SWT.PUSH);
		bImgChoice.setText("Scelta immagine");
		bImgChoice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bImgChoice.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled dialog returns null, leaving the typed path as it is.
				FileDialog cd = new FileDialog(cVideoProps.getShell(), SWT.OPEN);
				String img = cd.open();
				if(img!=null) {
					tBkgImg.setText(img);
				}
			}
		});
		
		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Font testo");
		
		bFontEnabled = new Button(cVideoProps, SWT.CHECK);
		bFontEnabled.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean b = bFontEnabled.getSelection();
				bFontExample.setEnabled(b);
				bFontChoice.setEnabled(b);
			}
		});

		// Shows the pending font on sample text; its enabled state follows the font checkbox.
		bFontExample = new Label(cVideoProps, SWT.NONE);
		bFontExample.setText("Esempio di testo");
		gd = new GridData();
		gd.widthHint=100;
		gd.heightHint=30;
		gd.verticalAlignment = SWT.END;
		bFontExample.setLayoutData(gd);
		
		bFontChoice = new Button(cVideoProps, SWT.PUSH);
		bFontChoice.setText("Scelta testo");
		bFontChoice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bFontChoice.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				FontDialog fd = new FontDialog(cVideoProps.getShell());
				FontData fontD = fd.open();
				if(fontD!=null) {
					// txtFont is what saveData hands to the property; the sample label shows the
					// same instance, and saveData takes the label off it before the property
					// disposes it.
					txtFont = new Font(cVideoProps.getShell().getDisplay(), fontD);
					bFontExample.setFont(txtFont);
				}
			}
		});

		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Campo visibile");
		
		bVisible = new Button(cVideoProps, SWT.CHECK);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		bVisible.setLayoutData(gd);

		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Campo abilitato");
		
		bEnabled = new Button(cVideoProps, SWT.CHECK);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		bEnabled.setLayoutData(gd);
		
		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Posizionamento cursore");
		
		bPosition = new Button(cVideoProps, SWT.CHECK);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		bPosition.setLayoutData(gd);

		l = new Label(cVideoProps, SWT.NONE);
		l.setText("Bordo campo");
		
		bBorder = new Button(cVideoProps, SWT.CHECK);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		bBorder.setLayoutData(gd);
		
		// Every editor starts disabled because no entry is selected yet; loadData enables them per
		// attribute type.
		bBckEnabled.setEnabled(false);
		bBckExample.setEnabled(false);
		bBckChoice.setEnabled(false);

		bGrtEnabled.setEnabled(false);
		bGrtExample.setEnabled(false);
		bGrtChoice.setEnabled(false);
		
		bFrgEnabled.setEnabled(false);
		bFrgExample.setEnabled(false);
		bFrgChoice.setEnabled(false);
		
		bFontEnabled.setEnabled(false);
		bFontExample.setEnabled(false);
		bFontChoice.setEnabled(false);
		
		bVisible.setEnabled(false);
		bEnabled.setEnabled(false);
		bPosition.setEnabled(false);
		bBorder.setEnabled(false);
		
		tBkgImg.setEnabled(false);
		bImgChoice.setEnabled(false);
		
		return cVideoProps;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any failure while loading is shown in an error box, using toString when the exception
		// carries no message.
		try {
			loadData();
		} catch(Exception ex) {
			String msg = null;
			if(ex.getMessage()!=null)
				msg = ex.getMessage();
			else
				msg = ex.toString();
			showErrMsgBox("Errore", msg);
		}
	}
	
	private void loadData() {		
		int index = combo.getSelectionIndex();
		// A selection index of -1 means nothing is selected, so there is nothing to show.
		if(index < 0 )
			return;
		
		// These are the property's own instances, not copies, so saveData storing them back
		// unchanged disposes nothing.
		bckCol = props[index].getBackgroundColor();
		frgCol = props[index].getForegroundColor();
		grtCol = props[index].getGradientColor();
		txtFont = props[index].getTextFont();
		
		bVisible.setSelection(props[index].isVisible());
		bEnabled.setSelection(props[index].isEnabled());
		bPosition.setSelection(props[index].isPosition());
		bBorder.setSelection(props[index].isBorder());
		
		// A checkbox is ticked exactly when the entry holds that resource; null stands for not
		// set.
		bBckEnabled.setSelection(bckCol != null);
		bGrtEnabled.setSelection(grtCol != null);
		bFrgEnabled.setSelection(frgCol != null);
		bFontEnabled.setSelection(txtFont != null);
		
		String s = props[index].getBackgroundImageUrl();
		tBkgImg.setText(s!= null?s:"");
		
		// The gradient checkbox is left to the type-specific branch below.
		bBckEnabled.setEnabled(true);
		bFrgEnabled.setEnabled(true);
		bFontEnabled.setEnabled(true);
		
		if(bckCol != null) {
			bBckExample.setEnabled(true);
			bBckExample.setBackground(bckCol);
			bBckChoice.setEnabled(true);
		} else {
			bBckExample.setEnabled(false);
			// Without a colour, the swatch falls back to the shell background so it does not keep
			// the previous entry's colour.
			bBckExample.setBackground(cVideoProps.getShell().getBackground());
			bBckChoice.setEnabled(false);
		}
		
		if(grtCol != null) {
			bGrtExample.setEnabled(true);
			bGrtExample.setBackground(grtCol);
			bGrtChoice.setEnabled(true);
		} else {
			bGrtExample.setEnabled(false);
			bGrtExample.setBackground(cVideoProps.getShell().getBackground());
			bGrtChoice.setEnabled(false);
		}

		if(frgCol != null) {
			bFrgExample.setEnabled(true);
			bFrgExample.setBackground(frgCol);
			bFrgChoice.setEnabled(true);
		} else {
			bFrgExample.setEnabled(false);
			bFrgExample.setBackground(cVideoProps.getShell().getBackground());
			bFrgChoice.setEnabled(false);
		}
		
		if(txtFont != null) {
			bFontExample.setEnabled(true);
			bFontExample.setFont(txtFont);
			bFontChoice.setEnabled(true);
		} else {
			bFontExample.setEnabled(false);
			bFontExample.setFont(cVideoProps.getShell().getFont());
			bFontChoice.setEnabled(false);			
		}
		
		// Three cases by attribute type. Ordinary types get the four field flags but no gradient
		// or image. RECORD_DEFAULT gets gradient and image but no flags. BUTTON_DEFAULT gets
		// neither, leaving only background, text colour and font.
		if( props[index].getAttributeType() != VideoAttributeType.RECORD_DEFAULT && props[index].getAttributeType() != VideoAttributeType.BUTTON_DEFAULT ){
			bEnabled.setEnabled(true);
			bVisible.setEnabled(true);
			bPosition.setEnabled(true);
			bBorder.setEnabled(true);
			
			bGrtEnabled.setEnabled(false);
			tBkgImg.setEnabled(false);
			bImgChoice.setEnabled(false);
			
		} else  if(props[index].getAttributeType() == VideoAttributeType.RECORD_DEFAULT) {
			bEnabled.setEnabled(false);
			bVisible.setEnabled(false);
			bPosition.setEnabled(false);
			bBorder.setEnabled(false);
			
			bGrtEnabled.setEnabled(true);
			tBkgImg.setEnabled(true);
			bImgChoice.setEnabled(true);
			
		} else { //Button default
			bEnabled.setEnabled(false);
			bVisible.setEnabled(false);
			bPosition.setEnabled(false);
			bBorder.setEnabled(false);
			
			bGrtEnabled.setEnabled(false);
			tBkgImg.setEnabled(false);
			bImgChoice.setEnabled(false);
		}
		
	}

	/**
	 * Writes only to the entry currently selected. An unticked checkbox stores null, which makes
	 * the property dispose its previous resource; the panel then lets go of it too, so ticking
	 * the box again stores no disposed resource. Storing the same instance it already holds
	 * disposes nothing.
	 */
	@Override
	public void saveData() throws Exception {
		// Nothing selected means there is no entry to write.
		int index = combo.getSelectionIndex();
		if(index < 0 )
			return;
		Color c = null;
		if(bBckEnabled.getSelection())
			c = bckCol;
		else
			bckCol = null;
		props[index].setBackgroundColor(c);
		
		c = null;
		if(bGrtEnabled.getSelection())
			c = grtCol;
		else
			grtCol = null;
		props[index].setGradientColor(c);
		
		c = null;
		if(bFrgEnabled.getSelection())
			c = frgCol;
		else
			frgCol = null;
		props[index].setForegroundColor(c);
		
		Font t = null;
		if(bFontEnabled.getSelection())
			t = txtFont;
		else {
			txtFont = null;
			bFontExample.setFont(cVideoProps.getShell().getFont());
		}
		props[index].setTextFont(t);
		
		// The four flags are written for every type, even where loadData disabled their
		// checkboxes, so those entries keep the values loadData showed.
		props[index].setEnabled(bEnabled.getSelection());
		props[index].setVisible(bVisible.getSelection());
		props[index].setPosition(bPosition.getSelection());
		props[index].setBorder(bBorder.getSelection());
		
		props[index].setBackgroundImageUrl(tBkgImg.getText());
		
		Image img=null;
		// getText returns a non-null string, so the stored path can be tested directly. An empty
		// path yields a null image, which disposes any image the property held.
		if(!props[index].getBackgroundImageUrl().isEmpty())
		{
			// The path is tried first as a system class-path resource, then as a file path. A
			// missing file makes FileInputStream throw, and by then the colours, font, flags and
			// path above are already stored.
			InputStream imageStream = ClassLoader.getSystemResourceAsStream(props[index].getBackgroundImageUrl());
			if(imageStream == null)
				imageStream = new FileInputStream(props[index].getBackgroundImageUrl());
			// The finally block closes the stream even when the image cannot be decoded. Every
			// save with a path makes a new Image, so setBackgroundImage disposes the property's
			// previous one each time.
			try {
				img = new Image(cVideoProps.getShell().getDisplay(), imageStream);
			} finally {
				imageStream.close();
			}
		}
		props[index].setBackgroundImage(img);
	}

	private void showErrMsgBox(String title, String text) {
		// Error box parented to the panel's shell; open blocks until the user closes it.
		MessageBox mb = new MessageBox(cVideoProps.getShell(), SWT.ICON_ERROR|SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}

	@Override
	public void disposeUI() {
		try {
			if(cVideoProps!=null && !cVideoProps.isDisposed())
				cVideoProps.dispose();
		} catch(Exception e) {
			
		}
	}

}
