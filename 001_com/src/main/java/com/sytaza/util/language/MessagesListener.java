package com.sytaza.util.language;

/**
 * When registered to listener list, implementing component gets informed of
 * language changes.
 */
 
public interface MessagesListener {

	/**
	 * Tells, that language has changed.
	 */
	void LanguageChanged();

}
