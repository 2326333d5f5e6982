package com.sytaza.util.gui.lnf;

/**
* This Interface defines a listener to receive a notice,
* when the Look and Feel is changed.
*/
public interface LNFListener {
        /**
         * This method is called, when the Look and Feel is changed.
         */
        public void LNFChanged();
}
