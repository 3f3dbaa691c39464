package com.pelladex.intview.enums;

/********************************************************
 * Tipologia di post di un record video: reale verso    *
 * l'AS400 o interna di paginazione del subfile         *
 ********************************************************/
public enum AS400PostType {
	REAL_POST,
	SUBFILE_POST;
}
