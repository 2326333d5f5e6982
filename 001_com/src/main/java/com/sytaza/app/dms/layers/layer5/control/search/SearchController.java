/*
 * Coordinates searches: criteria from the registered providers are flattened into column-value
 * pairs, and for each consumer owned by this controller a ReaderThread runs a database search
 * through layer4's search module or, when a mapping name was given, a search in that mapping's
 * cache. The reader then hands the results to its consumer, wrapped by the monitor if one is set.
 * updateDocuments, removal and buffering calls go instead to consumers of every controller,
 * through a static weak map. A new search first stops the reader stored last. Static get helpers
 * return one cached row's search values as comma-separated text.
 */
package com.sytaza.app.dms.layers.layer5.control.search;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocKeyProvider;
import com.sytaza.app.dms.layers.interlayer.EnumerationAdapter;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.interlayer.SearchableField;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.components.DefaultMediator;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.cache.CacheProvider;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.util.threads.Sleeper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import solrivex.util.Log;

// Keskusluokka, joka kontrolloi mita hauteta ja mita saatu hakutulos tehaan

public class SearchController extends DefaultMediator implements SearchCriteriaProvider, CacheProvider {

    /**
     * Aliases the inherited typeListeners vector, so providers added through addTypeListener
     * appear here and are read in insertion order by getColumns and getCriterias.
     */
    protected Vector providers; // hakukriteerien tuottajat
    /**
     * Only these consumers get searches run for them, and only these get searchMissing set to true
     * in updateDocuments.
     */
    protected Vector consumers; // hakutulosten kuluttajat
    /**
     * Used as a weak set shared by all controllers: every value is null, and an entry may be
     * dropped once its consumer is no longer strongly referenced elsewhere. The broadcast methods
     * copy the key set into a new Vector and loop over that snapshot.
     */
    private static final Map STATIC_CONSUMERS = Collections
            .synchronizedMap(new WeakHashMap()); // kaikkien hakuohjainten yhteiset hakutulosten kuluttajat (heikot viittaukset)
    /**
     * May stay null; ReaderThread then passes results straight to its consumer, and prepareSearch
     * notifies nobody.
     */
    protected SearchResultMonitor srm; // hakutulosten seuraaja
    protected SearchableField[] cols = null; // ei käytössä

    private boolean debug = true; // tulostetaanko virhetilanteiden jäljitystietoja

    /**
     * Read only by getAllKeys, which skips null entries.
     */
    protected Vector keyproviders; // asiakirja-avainten tuottajat
    /**
     * Overwritten for each consumer in startSearching and updateDocument, so with several
     * consumers it holds the reader of the last one, and stop() reaches only that reader.
     */
    protected ReaderThread reader; // viimeksi käynnistetty lukusäie
    
    /**
     * True exactly when the constructor got a non-null name; chooses doCacheSearch over the
     * database search and selects the extra event set in ReaderThread.
     */
    private boolean cache; // kohdistuuko haku välimuistiin
    private String idCol;
    
    public Bookmarkable bookmarkable;
    
    private String name; // välimuistin mappauksen nimi
    /**
     * While true, startSearching skips prepareSearch, so the monitor hears of no new search
     * between startBuffering and flushBuffers.
     */
    private boolean bufferedRunning = false; // onko puskurointi käynnissä

    /**
     * Caps only cache searches; the limit passed to startSearching goes into SearchArguments, from
     * which doCacheSearch reads only the criteria.
     */
    private int cacheSearchLimit = 100; // Cache-hakujen maksimipalautusmäärä
    private String relationView; // haussa käytettävä relaationäkymä
    /**
     * Copied into each new reader, and passed into SearchArguments only when relationView is
     * non-null.
     */
    public boolean ignoreRelationViewInResult;
    public MessagesController messages;

    /**
     * Without a name the controller runs database searches.
     */
    public SearchController(Application app) {
        this(app, null, null);
    }

    /**
     * A non-null name puts the controller in cache mode, with that name as the RavaDataRenderer
     * mapping to search.
     */
    public SearchController(Application app, String name, String idCol) {
        super(app);
        this.cache = (name!=null);
        this.name = name;
        this.idCol = idCol;
        this.bookmarkable = bookmarkable;
        providers = typeListeners;
        consumers = new Vector();
        keyproviders = new Vector();
    }
    
    public void setCacheSearchLimit(int limit) {
        cacheSearchLimit = limit;
    }

    /**
     * Providers go into the inherited listener list that providers aliases, not into a list of
     * this class.
     */
    public void addSearchCriteriaProvider(SearchCriteriaProvider provider) {
        addTypeListener(provider);
    }

    /**
     * Registers the consumer both for this controller's searches and in the shared set for
     * broadcasts. Adding it twice puts it twice in consumers, so each search starts two readers
     * for it, but it appears once in the shared map.
     */
    public void addSearchResultConsumer(SearchResultConsumer consumer) {
        consumers.addElement(consumer);
        STATIC_CONSUMERS.put(consumer, null);
    }

    /**
     * Vector.remove drops only the first occurrence, while the shared map entry goes in one call.
     */
    public void removeSearchResultConsumer(SearchResultConsumer consumer) {
        consumers.remove(consumer);
        STATIC_CONSUMERS.remove(consumer);
    }

    public void setMonitor(SearchResultMonitor srm) {
        this.srm = srm;
    }

    // "tyhjennetään" hakukriteerin tuottajat
    public void clearProviders() {
        if (application.messages != null) {
            application.messages.showStatusMessage("SeaBtn_ClearCriteria");
        }
        // A provider whose clear throws is printed and skipped; the remaining providers are still
        // cleared.
        for (int i=0; i<providers.size(); i++) {
            try {
                SearchCriteriaProvider scp = (SearchCriteriaProvider) providers.elementAt(i);
                scp.clear();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets only the result consumers; providers keep their criteria until clearProviders.
     */
    public void clear() {
        clearConsumers();
    }

    // "tyhjennetään" hakutuloskuluttajat
    public void clearConsumers() {
        if (application.messages != null) {
            application.messages.showStatusMessage("SeaBtn_ClearResult");
        }
        // No catch here: an exception from one consumer's clear propagates and leaves later
        // consumers uncleared.
        for (int i=0; i<consumers.size(); i++) {
            SearchResultConsumer src = (SearchResultConsumer) consumers.elementAt(i);
            src.clear();
        }
    }

    public void addDocKeyProvider(DocKeyProvider provider) {
        keyproviders.addElement(provider);
    }

    // luetaan kaikista käytössä olevista avainten tuottajista kaikki niiden tunnisteet
    public int[] getAllKeys() {
        // Concatenates every key provider's keys in provider order, duplicates kept; a provider
        // whose keys() throws contributes none. Each key is then parsed from its string form, so
        // keys 12, "x" and "7" give {12, -1, 7}.
        Vector tmp = new Vector();
        for (int i=0; i<keyproviders.size(); i++) {
            // valitaan tuottaja
            DocKeyProvider provider = (DocKeyProvider) keyproviders.elementAt(i);
            if (provider == null) {
                continue;
            }
            Enumeration keys = null;

            try {
                // luetaan tuottajan tietojen avainarvot
                keys = provider.keys();
            }
            catch (TransactionException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                if (debug) {
                    e.printStackTrace();
                }
            }

            if (keys != null) {
                while (keys.hasMoreElements()) {
                    tmp.addElement(keys.nextElement());
                }
            }
        }

        // luetaan arvot lopulta palautettavaan taulukkoon
        // jos ei onnistu lukea -> -1
        int size = tmp.size();
        int[] ret = new int[size];
        for (int i=0; i<size; i++) {
            try {
                // Concatenating with the empty string turns a null key into "null", which fails to
                // parse and also yields -1.
                ret[i] = Integer.parseInt(""+tmp.elementAt(i));
            }
            catch (Exception e) {
                if (debug) {
                    e.printStackTrace();
                }
                ret[i] = -1;
            }
        }
        return ret;
    }

    // päivitetään annetut asiakirjat kaikille kuluttajille
    public void updateDocuments(int[] keys) {
        // Delegates with skipExisting false.
        updateDocuments(keys,false);
    }

    // päivitetään annetut asiakirjat kaikille kuluttajille;
    // puuttuvat haetaan vain tämän ohjaimen omille kuluttajille
    public void updateDocuments(int[] keys, boolean skipExisting) {
        // A null array is ignored; an empty one is still broadcast.
        if (keys == null) {
            return;
        }

        Iterator iter = new Vector(STATIC_CONSUMERS.keySet()).iterator();
        while (iter.hasNext()) {
            SearchResultConsumer src = (SearchResultConsumer) iter.next();
            // Membership is checked per consumer, so a consumer owned by another controller gets
            // false.
            boolean searchMissing = consumers.contains(src);
            src.update(keys, searchMissing, skipExisting);
        }
    }

    // välitetään paikallinen päivitys kaikille kuluttajille
    public void localUpdate(int[] keys, RavaRavaDataData rrdd) {
        // keys and rrdd are passed unchecked to every shared consumer, nulls included.
        Iterator iter = new Vector(STATIC_CONSUMERS.keySet()).iterator();
        while (iter.hasNext()) {
            SearchResultConsumer src = (SearchResultConsumer) iter.next();
            src.localUpdate(keys, rrdd);
        }
    }

    // palauttaa true, jos jokin kuluttaja päivitti näkyvän tiedon
    public boolean updateVisible(RavaRavaDataData rrdd) {
        Iterator iter = new Vector(STATIC_CONSUMERS.keySet()).iterator();
        boolean ret = false;
        // Every consumer is called even after one returns true; the loop only records that some
        // did.
        while (iter.hasNext()) {
            log10("Call static consumers update visible");
            SearchResultConsumer src = (SearchResultConsumer) iter.next();
            if (src.updateVisible(rrdd)) {
                ret = true;
            }
        }
        return ret;
    }

    public void removeVisible(int[] dockeys) {
        // Forwards to every shared consumer with no null check on dockeys.
        Iterator iter = new Vector(STATIC_CONSUMERS.keySet()).iterator();
        while (iter.hasNext()) {
            log10("Call static consumers remove visible");
            SearchResultConsumer src = (SearchResultConsumer) iter.next();
            src.removeVisible(dockeys);
        }
    }

    // poistetaan asiakirjat kaikkien kuluttajien hakutuloksista
    public void removeDocuments(int[] docKeys) {
        if (docKeys == null) {
            return;
        }
        Iterator iter = new Vector(STATIC_CONSUMERS.keySet()).iterator();
        while (iter.hasNext()) {
            log10("Call static consumers remove visible");
            // Each consumer's clear runs while holding typeValid, the same lock startSearching
            // takes per reader, so a removal does not interleave with starting a reader.
            typeValid.P();
            SearchResultConsumer src = (SearchResultConsumer)iter.next();
            src.clear(docKeys);
            typeValid.V();
        }
    }

    /**
     * For each owned consumer, stops the stored reader and starts a thread searching with the
     * single criterion DocID equal to docID. The four-argument reader constructor leaves limit at
     * -1 and allowEmptyCriteria false; the relation view settings are copied as in startSearching.
     */
    public void updateDocument(String docID) {
        for (int i=0; i<consumers.size(); i++) {
            typeValid.P();
            SearchResultConsumer src = (SearchResultConsumer) consumers.elementAt(i);
            stop();
            reader = new ReaderThread(new String[] {"DocID"}, new String[] {docID}, src, srm);
            reader.relationView = relationView;
            reader.ignoreRelationViewInResult = ignoreRelationViewInResult;
            reader.start();
            typeValid.V();
        }
    }

    // tuotetaan hakukriteerit; odotetaan kunnes tuottajat palauttavat ne
    public String[][] getSearchCriterias() {
        // Runs on the caller's thread, even for threaded searches. getCriterias either returns an
        // array or throws, so the wait repeats only while getColumns returns null after catching a
        // provider's exception; an exception from getCriterias propagates.
        String[] cols = null;
        Object[] crit = null;
        while (true) {
            cols = getColumns();
            crit = getCriterias();
            if (cols != null && crit != null) { // palautetaan kun ei tyhjiä
                return getSearchCriterias(cols, crit);
            }
            try {
                Sleeper.sleep(1000); // odotetaan ja yritetään uudelleen
            }
            catch (Exception e) {
                if(debug) {
                    e.printStackTrace();
                }
            }
        }
    }

    // puretaan taulukkomuotoiset kriteerit sarake-arvo-pareiksi, null-arvot ohitetaan
    public static String[][] getSearchCriterias(String[] cols, Object[] crit) {
        // crit must be at least as long as cols. Array values must be Object arrays and expand
        // into one pair per non-null element. Example: cols {A, B, C} with crit {"x", null, {"y",
        // null, "z"}} gives {A, C, C} and {"x", "y", "z"}.
        Vector vCols = new Vector();
        Vector vCrit = new Vector();
        for (int i=0; i<cols.length; i++) {
            if (crit[i] == null) {
                continue;
            }
            // A primitive array also passes isArray but fails the Object[] cast below with
            // ClassCastException.
            if (crit[i].getClass().isArray()) {
                Object[] oa = (Object[]) crit[i];
                for (int j=0; j<oa.length; j++) {
                    if (oa[j] == null) {
                        continue;
                    }
                    vCols.add(cols[i]);
                    vCrit.add(oa[j].toString());
                }
            }
            else {
                vCols.add(cols[i]);
                vCrit.add(crit[i].toString());
            }
        }

        // Both vectors grow together, so they always have the same size.
        String[] newCols = new String[vCols.size()];
        String[] newCrit = new String[newCols.length];

        for (int i=0; i<newCols.length; i++) {
            newCols[i] = (String) vCols.elementAt(i);
            newCrit[i] = (String) vCrit.elementAt(i);
        }

        return new String[][] {newCols, newCrit};
    }

    /**
     * Logs at level 10 under the SearchController tag.
     */
    private static void log10(String s) {
        Log.log("SearchController", 10, s);
    }

    /**
     * Tells the monitor, if any, that this controller starts a search; startSearching calls it
     * unless buffering is on.
     */
    public void prepareSearch() {
        if (srm != null) {
            srm.startedSearch(this);
        }
    }

    /**
     * Collects criteria from providers and searches in a thread with no limit and empty criteria
     * allowed.
     */
    public void startSearching() {
        startSearching(true);
    }

    /**
     * Always runs threaded.
     */
    public void startSearching(int limit, boolean allowEmptyCriteria) {
        startSearching(true,limit,allowEmptyCriteria);
    }

    public void startSearching(boolean inThread) {
        startSearching(true,-1,true);
    }

    /**
     * Collects criteria first, possibly blocking in getSearchCriterias until providers answer.
     */
    public void startSearching(boolean inThread, int limit, boolean allowEmptyCriteria) {
        String[][] saa = getSearchCriterias();
        startSearching(inThread, saa, limit, allowEmptyCriteria);
    }

    public void startSearching(boolean inThread, String[][] saa) {
        startSearching(inThread, saa, -1, true);
    }

    /**
     * Re-flattens the given pair, which for string arrays only drops null values. Any exception,
     * such as saa holding fewer than two arrays or a failure while starting the readers, is
     * printed and the search is abandoned.
     */
    public void startSearching(boolean inThread, String[][] saa, int limit, boolean allowEmptyCriteria) {
        try {
            saa = getSearchCriterias(saa[0], saa[1]);
            startSearching(saa[0], saa[1], inThread, limit, allowEmptyCriteria);
        }
        catch(Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlimited, with empty criteria allowed.
     */
    public void startSearching(String[] cols, String[] crit, boolean inThread) {
        startSearching(cols, crit, inThread, -1,true);
    }

    /**
     * Every owned consumer gets its own reader with the same criteria; with no consumers the
     * monitor and status message are still triggered but nothing is searched. When inThread is
     * false the readers run one after another on the calling thread.
     */
    public void startSearching(String[] cols, String[] crit, boolean inThread, int limit, boolean allowEmptyCriteria) {
        log10("Search limit: "+limit);
        if(!bufferedRunning) {
            prepareSearch();
        }
        if (application.messages != null) {
            application.messages.showStatusMessage("SeaBtn_Search");
        }
        for (int i=0; i<consumers.size(); i++) {
            // lukitaan TypeListener semaforilla, jotta ei pääse yhtä aikaa
            // kahta hakuthreadiä toimimaan ja käyttämään hakukriteereiden tuottajia
            typeValid.P();
            try {

            SearchResultConsumer src = (SearchResultConsumer) consumers.elementAt(i);
            // Stops the previous search's reader before the first new one replaces it, so its
            // results stop reaching its consumer.
            if (i == 0) {
                stop();
            }
            reader = new ReaderThread(cols, crit, src, srm, limit, allowEmptyCriteria);
            reader.relationView = relationView;
            reader.ignoreRelationViewInResult = ignoreRelationViewInResult;
            if (inThread) {
                reader.start();
            } else {
                application.uif.setCursor(false);
                try {
                    reader.run();
                } finally {
                    // Sits in a finally so the cursor is reset even when a direct run throws.
                    application.uif.setCursor(true);
                }
            }
            } finally {
            // lukituksen vapautus semaforilla
            typeValid.V();
            }
        }
    }

    /**
     * Affects only readers created afterwards; running readers keep the value copied at creation.
     */
    public void setRelationView(String s) {
        relationView = s;
    }

    public String getRelationView() {
        return relationView;
    }

    /**
     * Sets the flag before notifying consumers, so searches started meanwhile already skip
     * prepareSearch.
     */
    public void startBuffering() {
        bufferedRunning = true;
        Iterator iter = new Vector(STATIC_CONSUMERS.keySet()).iterator();
        while (iter.hasNext()) {
            log10("Call static consumers remove visible");
            SearchResultConsumer src = (SearchResultConsumer) iter.next();
            src.startBuffering();
        }
    }

    /**
     * The flag is cleared only after every consumer has flushed; if one flushBuffer throws, it
     * stays set.
     */
    public void flushBuffers() {
        Iterator iter = new Vector(STATIC_CONSUMERS.keySet()).iterator();
        while (iter.hasNext()) {
            log10("Call static consumers remove visible");
            SearchResultConsumer src = (SearchResultConsumer) iter.next();
            src.flushBuffer();
        }
        bufferedRunning = false;
    }

    // hakutulosten lukusäie
    protected class ReaderThread extends Thread {
        String[] cols; // hakukriteerien sarakkeet
        String[] crit; // hakukriteerien arvot
        SearchResultConsumer src; // hakutulosten kuluttaja
        SearchResultMonitor srm; // hakutulosten seuraaja
        /**
         * Null until run builds it; stopLoading stops it and sets it back to null. run searches
         * only while it is still null.
         */
        EnumerationAdapter results;
        String relationView; // haussa käytettävä relaationäkymä
        boolean ignoreRelationViewInResult = false;
        int limit = -1; // hakutulosrivien maksimimäärä, -1 = ei rajaa
        boolean allowEmptyCriteria = false; // sallitaanko tyhjät hakukriteerit

        /**
         * Leaves limit at -1 and allowEmptyCriteria false.
         */
        public ReaderThread(String[] cols, String[] crit, SearchResultConsumer src, SearchResultMonitor srm) {
            this.cols = cols;
            this.crit = crit;
            this.src = src;
            this.srm = srm;
        }

        public ReaderThread(String[] cols, String[] crit, SearchResultConsumer src, SearchResultMonitor srm, int limit, boolean allowEmptyCriteria) {
            this.cols = cols;
            this.crit = crit;
            this.src = src;
            this.srm = srm;
            this.limit = limit;
            this.allowEmptyCriteria = allowEmptyCriteria;
        }

        public ReaderThread(SearchResultConsumer src, SearchResultMonitor srm) {
            this.src = src;
            this.srm = srm;
        }

        /**
         * Runs on its own thread via start or directly from startSearching. Builds a Criteria set
         * from the paired cols and crit and a Headers set naming the consumer's wanted columns,
         * searches the database or the mapping cache, and passes the enumeration on. On failure
         * the error is logged and shown, results stays null, and the consumer is still handed that
         * null result.
         */
        public void run() {
            if (results == null) {
                try {
                    // hakukriteerit
                    RavaRavaDataData sac = new RavaRavaDataData("Criteria");
                    // Column names repeat when getSearchCriterias expands an array value, e.g. C=y
                    // and C=z, so same-name entries are accepted before adding.
                    sac.setAcceptSameName(true);
                    // crit must be at least as long as cols.
                    for (int i=0; i<cols.length; i++) {
                        RavaStringData rsd = new RavaStringData(cols[i], crit[i]);
                        sac.add(rsd);
                    }

                    // hakutulosten kuluttajan haluamat sarakkeet
                    RavaRavaDataData sah = new RavaRavaDataData("Headers");
                    if (src != null) {
                        String[] sa = src.getWantedColumns();
                        for (int i=0; i<sa.length; i++) {
                            // Header entries carry only the column name; their value is null.
                            RavaStringData rsd = new RavaStringData(sa[i], null);
                            sah.add(rsd);
                        }
                    }

                    SearchArguments searchArguments = new SearchArguments(sac,sah);
                    searchArguments.groupedColumns = true;
                    searchArguments.allowEmptyCriteria = allowEmptyCriteria;
                    searchArguments.setExtraEvent(cache ? DMSConstants.EVENT_USE : 1);
                    if (relationView != null) {
                        searchArguments.relationView = relationView;
                        searchArguments.ignoreRelationViewInResult = ignoreRelationViewInResult;
                    }

                    log10("search limit:"+limit+" , allow empty criteria: "+allowEmptyCriteria);

                    // -1 means unlimited; any other value, zero or negative included, is set as
                    // the maximum size.
                    if (limit != -1) {
                        searchArguments.setSearchMaxSize(limit);
                    }

                    // The two tests on cache select exactly one source.
                    if(!cache) { // Varsinainen tietokantahaku
                        results = new EnumerationAdapter(LocalLayer5.layer4.getSearchModule().doSearch(application.session, searchArguments));
                    }
                    if(cache) {
                        results = new EnumerationAdapter(doCacheSearch(searchArguments));
                    }
                }
                catch (Exception e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                    application.layer.logError("Search Control: "+e.getMessage());
                    messages.showException(e); // virheviestin näyttö
                }
            }

            // stopLoading sets src to null, so a reader stopped before this point delivers
            // nothing.
            SearchResultConsumer consumer = src;
            if (srm != null) {
                if (consumer != null) {
                    // The monitor gets the adapter and returns the enumeration the consumer
                    // actually reads.
                    consumer.readRRDD(srm.monitorRRDD(results));
                }
            } else {
                if (consumer != null) {
                    consumer.readRRDD(results);
                }
            }
        }

        /**
         * Stops the running enumeration and drops the result and consumer references, which the
         * delivery step in run checks.
         */
        public void stopLoading() {
            if (results != null) {
                results.stop();
            }
            results = null;
            src = null;
        }
    }

    /**
     * Reaches only the reader stored last; a null reader means nothing to stop.
     */
    public void stop() {
        if (reader != null) {
            reader.stopLoading();
        }
    }

    // Cachehaku
    private RMIEnumerationInterface doCacheSearch(SearchArguments searchArguments) throws Exception {
        // Searches the mapping's cached rows with the criteria alone, capped by cacheSearchLimit;
        // headers, limit and relation view in the arguments are not used here. Returns null when
        // the mapping has no cache.
        RavaRavaDataData rrddCache = RavaDataRenderer.getMapping(name).getRRDDCache();
        if (rrddCache == null) {
            return null;
        }
        RMIEnumerationInterface rei = rrddCache.search(
                                                      searchArguments.getCriteria(), false, false, cacheSearchLimit,
                                                      false, true);
        return rei;
    }

    // kaikkien tuottajien sarakkeet yhteen taulukkoon, virheessä null
    public String[] getColumns() {
        // Concatenates each provider's columns in provider order, skipping providers that return
        // null. getCriterias must line up with this by position, so a provider should return
        // equal-length arrays, or null, from both. Example: {A}, null, {B, C} gives {A, B, C}. Any
        // exception yields null, which keeps getSearchCriterias waiting.
        try {
            int length = 0;
            Vector vec = new Vector();
            String[] tmp = null;
            for (int i=0; i<providers.size(); i++) {
                SearchCriteriaProvider scp = (SearchCriteriaProvider) providers.elementAt(i);
                tmp = scp.getColumns();
                if (tmp != null) {
                    length += tmp.length;
                    vec.addElement(tmp);
                }
            }

            String[] ret = new String[length];

            length = 0;
            for (int i=0; i<vec.size(); i++) {
                SearchCriteriaProvider scp = (SearchCriteriaProvider) providers.elementAt(i);
                tmp = (String[]) vec.elementAt(i);

                for (int j=0; j<tmp.length; j++) {
                    ret[length] = tmp[j];
                    length++;
                }
            }
            return ret;
        }
        catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // kaikkien tuottajien hakukriteerit yhteen taulukkoon
    public Object[] getCriterias() {
        // Concatenates criteria the same way as getColumns, but a provider's exception propagates
        // to the caller instead of giving null.
        int length = 0;
        Vector vec = new Vector();
        Object[] tmp = null;
        for (int i=0; i<providers.size(); i++) {
            SearchCriteriaProvider scp = (SearchCriteriaProvider) providers.elementAt(i);
            tmp = scp.getCriterias();
            if (tmp != null) {
                vec.addElement(tmp);
                length += tmp.length;
            }
        }

        Object[] ret = new Object[length];
        length = 0;
        for (int i=0; i<vec.size(); i++) {
            tmp = (Object[]) vec.elementAt(i);
            if (tmp == null){
                continue;
            }
            for (int j=0; j<tmp.length; j++) {
                ret[length] = tmp[j];
                length++;
            }
        }
        vec.removeAllElements();
        return ret;
    }

    // välimuistin rivin hakuarvot pilkulla erotettuna
    public static String get(Application app, String name, String id) throws Exception {
        // Joins the search values of a cached row's fields in the row's key order: the first value
        // is taken as is, and later ones are appended after a comma only when neither null nor
        // "null". Example: values a, null, b give "a,b". An id with no row gives null.
        RavaRavaDataData rrddCache = RavaDataRenderer.getMapping(name).getRRDDCache();
        RavaRavaDataData rrdd = (RavaRavaDataData)rrddCache.get(id);
        if (rrdd == null) {
            return null;
        }
        RavaRavaDataData union = rrdd;
        Iterator keys = union.keys();
        String ret = null;
        int i = 0;
        while(keys.hasNext()) {
            RavaData rd = union.get((String)keys.next());
            String s = rd.getSearchValue();
            if(i == 0) {
                ret = s;
            } else {
                if (s!=null && !s.equals(null) && !s.equals("null")) {
                    ret+=","+s;
                }
            }
            i++;
        }
        return ret;
    }

    // välimuistin rivin annettujen kenttien hakuarvot pilkulla erotettuna
    public static String get(Application app, String name, String id, String[] datas) throws Exception {
        // Like the other get, but uses only fields whose name equals one of datas ignoring case,
        // in the row's order rather than the order of datas. Example: datas {title} on a row
        // Title=x, Size=5 gives "x". A missing cache, id, datas or row gives null.
        RavaRavaDataData rrddCache = RavaDataRenderer.getMapping(name).getRRDDCache();
        if (rrddCache == null || id == null || datas == null) {
            return null;
        }
        RavaRavaDataData rrdd = (RavaRavaDataData)rrddCache.get(id);
        if (rrdd == null) {
            return null;
        }
        RavaRavaDataData union = rrdd;
        Iterator keys = union.keys();
        String ret = null;
        int i = 0;
        String s;
        RavaData rd;
        while(keys.hasNext()) {
            rd = union.get((String)keys.next());
            for (int x = 0; x < datas.length; x++) {
                if(!rd.getName().equalsIgnoreCase(datas[x])) {
                    continue;
                }
                s = rd.getSearchValue();
                if(i == 0) {
                    ret = s;
                } else {
                    if (s!=null && !s.equals(null) && !s.equals("null")) {
                        ret+=","+s;
                    }
                }
                // Counts only the matching fields.
                i++;
                // Stops checking datas once the field matched, so duplicates in datas count it
                // once.
                break;
            }
        }
        return ret;
    }

    /**
     * Returns null for every argument.
     */
    public Object load(Object o) {
        return null;
    }

    public boolean isAnd() {
        return true;
    }
}
