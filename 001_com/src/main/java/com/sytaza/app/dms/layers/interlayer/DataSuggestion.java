/*
 * Carries a suggestion request, made of query text and a public result limit, and its response, an
 * ordered list of matched words added one at a time.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataSuggestion implements Serializable {

    public static class Input implements Serializable {

        private String query;
        public int limit;

        public Input(String query) {
            this.query = query;
        }

        public String getQuery() {
            return query;
        }
    }

    public static class Output implements Serializable {

        private List<String> list = new ArrayList<>();

        public void add(String matchedWord) {
            list.add(matchedWord);
        }

        /**
         * Returns the live list, so callers see later additions and can change it.
         */
        public List<String> get() {
            return list;
        }
    }
}
