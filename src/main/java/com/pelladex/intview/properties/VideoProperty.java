/*
 * Holds the display settings of one video attribute type: four flags, three colours, a font, a
 * background image and that image's path. The colour, font and image setters take over the
 * resource passed in. When a different instance replaces the one held, the held one is disposed
 * first, and close disposes all five. So a caller must not dispose what it stored, nor store a
 * resource that another holder will also dispose.
 */
package com.pelladex.intview.properties;

import com.pelladex.intview.enums.VideoAttributeType;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class VideoProperty {

	/**
	 * Fixed at construction; there is no setter for it.
	 */
	private VideoAttributeType attributeType = null;

	private boolean			enabled 		= true;
	private boolean			visible 		= true;
	private boolean			border 			= false;
	private boolean			position 		= false;

	private Color		backgroundColor		= null;
	private Color		gradientColor		= null;
	private Color		foregroundColor		= null;

	
	private Image backgroundImage = null;
	private String backgroundImageUrl = null;

	private Font	 textFont		= null;

	/**
	 * Key name suffixes, each beginning with a dot.
	 */
	public static final String VISIBLE		= ".visible";
	public static final String ENABLED		= ".enabled";
	public static final String POSITION		= ".position";
	public static final String BORDER		= ".border";

	public static final String FGR_COLOR_R	= ".foreground.color.r";
	public static final String FGR_COLOR_G	= ".foreground.color.g";
	public static final String FGR_COLOR_B	= ".foreground.color.b";

	public static final String GRT_COLOR_R	= ".gradient.color.r";
	public static final String GRT_COLOR_G	= ".gradient.color.g";
	public static final String GRT_COLOR_B	= ".gradient.color.b";

	public static final String BKR_COLOR_R	= ".background.color.r";
	public static final String BKR_COLOR_G	= ".background.color.g";
	public static final String BKR_COLOR_B	= ".background.color.b";
	
	public static final String	FONT_NAME		= ".font.name";
	public static final String	FONT_HEIGHT		= ".font.height";
	public static final String	FONT_STYLE		= ".font.style";

	public static final String	BKG_IMAGE 		= ".background.image";

	public VideoProperty(VideoAttributeType attributeType) {
		super();
		this.attributeType = attributeType;
		localInit();
	}

	/**
	 * Sets the same values as the field initialisers, dropping references without disposing
	 * anything.
	 */
	private void localInit() {
		this.enabled = true;
		this.visible = true;
		this.border = false;
		this.position = false;
		this.backgroundColor = null;
		this.foregroundColor = null;
		this.gradientColor = null;
		this.textFont = null;
		this.backgroundImage = null;
		this.backgroundImageUrl = null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		// Identity check: storing the instance already held must not dispose it, or the field
		// would keep a disposed colour. Passing null disposes the old colour and clears the field.
		// The gradient, foreground, image and font setters follow the same pattern.
		if(this.backgroundColor == backgroundColor)
			return;
		disposeBackgroundColor();
		this.backgroundColor = backgroundColor;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		if(this.foregroundColor == foregroundColor)
			return;
		disposeForegroundColor();
		this.foregroundColor = foregroundColor;
	}

	public Color getGradientColor() {
		return gradientColor;
	}

	public void setGradientColor(Color gradientColor) {
		if(this.gradientColor == gradientColor)
			return;
		disposeGradientColor();
		this.gradientColor = gradientColor;
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(Image backgroundImage) {
		if(this.backgroundImage == backgroundImage)
			return;
		disposeBackgroundImage();
		this.backgroundImage = backgroundImage;
	}

	public Font getTextFont() {
		return textFont;
	}

	public void setTextFont(Font textFont) {
		if(this.textFont == textFont)
			return;
		disposeTextFont();
		this.textFont = textFont;
	}

	public VideoAttributeType getAttributeType() {
		return attributeType;
	}

	/**
	 * Skips null and already disposed colours, and swallows any exception so one failing disposal
	 * does not stop close from releasing the rest; the four other helpers work the same way.
	 */
	private void disposeBackgroundColor() {
		try {
			if(backgroundColor!=null && ! backgroundColor.isDisposed())
				backgroundColor.dispose();
		} catch(Exception e) {
			
		}
	}

	private void disposeForegroundColor() {
		try {
			if(foregroundColor!=null && ! foregroundColor.isDisposed())
				foregroundColor.dispose();
		} catch(Exception e) {
			
		}
	}

	private void disposeBackgroundImage() {
		try {
			if(backgroundImage!=null && !backgroundImage.isDisposed())
				backgroundImage.dispose();
		} catch(Exception e) {
			
		}
	}

	private void disposeGradientColor() {
		try {
	    	if(gradientColor!=null && !gradientColor.isDisposed())
	    		gradientColor.dispose();
		} catch(Exception e) {
			
		}
    }
	
	private void disposeTextFont() {
		try {
	    	if(textFont!=null && !textFont.isDisposed())
	    		textFont.dispose();
		} catch(Exception e) {
				
		}
	}

	/**
	 * Fields keep their references after this. A later setter call disposes nothing twice, because
	 * each helper checks isDisposed first.
	 */
	public void close() {
		disposeBackgroundColor();
		disposeForegroundColor();
		disposeBackgroundImage();
		disposeGradientColor();
		disposeTextFont();
	}

	public boolean isPosition() {
		return position;
	}

	public void setPosition(boolean position) {
		this.position = position;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	/**
	 * Only stores the path; the Image is loaded and set separately through setBackgroundImage, so
	 * the two can disagree.
	 */
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

}
