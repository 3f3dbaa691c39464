package com.pelladex.intview.exports;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoRecord;

public abstract class ExportHandler {
    
    public abstract boolean export(VideoRecord rec, Object obj) throws IntViewException;

}
