/*
 * Keeps the fuel entries of one car in a MIDP record store of its own and answers queries over
 * them. forCar hands out one cached instance per car id, and open must be called on it before
 * records can be read or written. Reads go through readRecord, which decodes a record with
 * FuelEntry.fromBytes and stamps it with its store id. The query methods build a DateRecordFilter
 * and a TimestampRecordComparator and let the store enumerate matching ids in that order. They
 * then collect the entries, total their amount or fold them into summary rows, and close the
 * filter and comparator streams afterwards.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.braviNix.CarManager;

/**
 * CarRecordStore fornisce supporto alla gestione locale
 * dei rifornimenti di una macchina.
 */
public final class CarRecordStore  {

	/**
	 * Last instance returned by forCar.
	 */
	private static CarRecordStore istanza;
	
	/**
	 * Null until open succeeds. Calls made before open throw from saveNew and update; every other
	 * method catches the resulting exception and does nothing or returns null or empty.
	 */
	private RecordStore rms;
	
	/**
	 * Name of the record store, built from the car id in the constructor; open and destroy address
	 * the store by it.
	 */
	private String nomeRMS;
	
	/**
	 * forCar matches cached instances on this id, so changing it after creation would make later
	 * lookups miss this instance or match the wrong one.
	 */
	public int carId;
	
	/**
	 * Cache of every instance forCar has created, searched linearly by carId and created on the
	 * first forCar call. The constructor is private and only forCar calls it, so the list exists
	 * whenever an instance does, which destroy relies on.
	 */
	private static Vector istanze = null;

	// -------------------------------------------------------------------------
	// Costruttore
	// -------------------------------------------------------------------------
	private CarRecordStore(int carId) {
		super();
		
		this.carId = carId;
		// For example carId 5 gives "8_CarManager_Rif5". MIDP limits store names to 32 characters
		// and the prefix takes 16, so any int id, at most 11 characters with its sign, fits.
		this.nomeRMS = "8_CarManager_Rif" + Integer.toString(carId);
	}
	
	// -------------------------------------------------------------------------
	// Ritorna l'istanza
	// -------------------------------------------------------------------------
	public static final CarRecordStore forCar(int carId) {
		// Returns the cached instance whose carId matches, or creates, caches and returns a new
		// one, so each id maps to one instance and one store handle. The static istanza field is
		// set to whichever instance is returned.
		if (istanze != null) {
			CarRecordStore istanza = null; 
			boolean esiste = false;
			for (int i=0; i<istanze.size(); i++) {
				// The cast assigns the loop's local istanza on every pass; only a match copies it
				// into the static field that the final return reads.
				if ((istanza = (CarRecordStore) istanze.elementAt(i)).carId == carId) {
					esiste = true;
					CarRecordStore.istanza = istanza;
					break;
				}
			}
			if (!esiste) {
				CarRecordStore.istanza = new CarRecordStore(carId);
				istanze.addElement(CarRecordStore.istanza);
			}
		} else {
			istanze = new Vector();
			CarRecordStore.istanza = new CarRecordStore(carId);
			istanze.addElement(CarRecordStore.istanza);
		}
		// This reads the static field, since the local declared inside the if block is out of
		// scope here.
		return istanza;
	}

	// -------------------------------------------------------------------------
	// Legge il Record indicato dal RMS
	// -------------------------------------------------------------------------
	public final FuelEntry readRecord(int recordId) {
		FuelEntry entry = null;
		try {
			// The store's record id is written into id, and update and delete use that
			// field as the record id. Any failure returns null.
			if ((entry = FuelEntry.fromBytes(rms.getRecord(recordId))) != null) entry.id = recordId;
		} catch (Exception e) {
			
		}
		return entry; 
	}
	
	// -------------------------------------------------------------------------
	// Salvataggio nuovo Rifornimento
	// -------------------------------------------------------------------------
	public final void saveNew(FuelEntry rifornimento) throws IOException, RecordStoreException {
		// Serialising first means a failing toBytes leaves id untouched.
		byte[] buffer = rifornimento.toBytes();
		// The entry gets the id that addRecord assigns, so a failed add leaves id
		// untouched too. Failures reach the caller.
		rifornimento.id = rms.addRecord(buffer, 0, buffer.length);
	}
	
	// -------------------------------------------------------------------------
	// Salvataggio esistente
	// -------------------------------------------------------------------------
	public final void update(FuelEntry rifornimento) throws IOException, RecordStoreException {
		byte[] buffer = rifornimento.toBytes();
		// Overwrites the record whose id readRecord or saveNew put in id. Failures, such
		// as an unknown id, reach the caller.
		rms.setRecord(rifornimento.id, buffer, 0, buffer.length);
	}
	
	// -------------------------------------------------------------------------
	// Cancellazione esistente
	// -------------------------------------------------------------------------
	public final void delete(FuelEntry rifornimento) {
		// Any failure, including an id that no longer exists or a call before open, is swallowed,
		// so the caller cannot tell a failed delete from a successful one.
		try {
			rms.deleteRecord(rifornimento.id);
		} catch (Exception e) {
		}
	}
	
	// -------------------------------------------------------------------------
	// Somma il campo dei records selezionati dai confini impostati
	// -------------------------------------------------------------------------
	public final long sumValues(DateRecordFilter confini, TimestampRecordComparator ordinatore) {
		// Totals amount over the entries that pass confini, in ordinatore's order. Either may be
		// null, which the store treats as all records and unspecified order. Returns 0 when
		// nothing matches.
		long somma = 0L;
		try {
			somma = this.sumSizes(confini, ordinatore);
			// Streams are closed only after summing, because the enumeration calls the filter and
			// comparator while it is built.
			if (confini != null)
				confini.closeStream();
			if (ordinatore != null)
				ordinatore.closeStream();
		} catch (Exception e) { 
		}
		return somma;
	}

	// -------------------------------------------------------------------------
	// Trova i records tra i confini impostati
	// -------------------------------------------------------------------------
	public final Vector findRecords(Calendar piuRecenteDi, int comparatore, int campoOrdine, boolean crescente) {
		// Stays null only if building the comparator or filter throws; once enumerate runs the
		// result is a Vector, empty when nothing matches, even if a later closeStream fails.
		Vector lista = null;
		try {			
			// campoOrdine and crescente go straight to the comparator, and piuRecenteDi and
			// comparatore go to the filter; what they select is decided in those classes.
			TimestampRecordComparator ordinatore = new TimestampRecordComparator(campoOrdine, crescente);
			DateRecordFilter confini = new DateRecordFilter(piuRecenteDi, comparatore);
			lista = this.enumerate(confini, ordinatore);
			confini.closeStream();
			ordinatore.closeStream();
		} catch (Exception e) { 
		}
		return lista;
	}
	
	// -------------------------------------------------------------------------
	// Riassume gli elementi tra l'orario limite fornito e gli ordina per periodo
	// -------------------------------------------------------------------------
	public final Vector summarize(ReportCriteria criterioRiassunto) {
		Vector lista = null;
		try {			
			// With useRange the filter spans startDate to endDate; otherwise it gets only endDate
			// with mode 3, and startDate is ignored.
			DateRecordFilter confini = criterioRiassunto.useRange 
                    ? new DateRecordFilter(criterioRiassunto.startDate, criterioRiassunto.endDate)
                    : new DateRecordFilter(criterioRiassunto.endDate, 3);
			// The summary sorts with comparator mode 3 descending, while listFiltered uses mode 0
			// ascending over the same filter. buildSummary's distance row depends on which entries
			// come first and last, so changing this order changes that row.
			TimestampRecordComparator ordinatore = new TimestampRecordComparator(3, false);
			lista = this.buildSummary(confini, ordinatore, criterioRiassunto);
			confini.closeStream();
			ordinatore.closeStream();
		} catch (Exception e) { 
		}
		return lista;
	}

	// -------------------------------------------------------------------------
	// Trova gli elementi tra l'orario limite fornito e gli ordina per periodo
	// -------------------------------------------------------------------------
	public final Vector listFiltered(ReportCriteria criterioRiassunto) {
		Vector lista = null;
		try {			
			DateRecordFilter confini = criterioRiassunto.useRange 
                    ? new DateRecordFilter(criterioRiassunto.startDate, criterioRiassunto.endDate)
                    : new DateRecordFilter(criterioRiassunto.endDate, 3);
			// Same filter choice as summarize, but the entries themselves are returned instead of
			// summary rows.
			TimestampRecordComparator ordinatore = new TimestampRecordComparator(0, true);
			lista = this.enumerate(confini, ordinatore);
			confini.closeStream();
			ordinatore.closeStream();
		} catch (Exception e) { 
		}
		return lista;
	}

	// -------------------------------------------------------------------------
	// Ritorna la lista dei records selezionati
	// -------------------------------------------------------------------------
	private Vector enumerate(RecordFilter confini, RecordComparator ordinatore) {
		// Reads each matching id in enumeration order into a list. With keepUpdated false the
		// enumeration is not updated by later store changes. A record readRecord cannot decode is
		// added as null, and a failure partway returns the entries read so far.
		RecordEnumeration enumeratore = null; 
		Vector lista = new Vector();
		FuelEntry rifornimento = null;
		try {
			enumeratore = rms.enumerateRecords(confini, ordinatore, false);
			rifornimento = null;
			while (enumeratore.hasNextElement()) {
				rifornimento = this.readRecord(enumeratore.nextRecordId());
				lista.addElement(rifornimento);
			}
			enumeratore.destroy();
		} catch (Exception e) { 
		}
		return lista;
	}

	// -------------------------------------------------------------------------
	// Costruisce il riepilogo dei records selezionati
	// -------------------------------------------------------------------------
	private Vector buildSummary(RecordFilter confini, RecordComparator ordinatore, ReportCriteria criteri) {
		// Walks the matching entries once, gathering counts, sums, the oldest and newest dates and
		// a distance, then turns them into a fixed sequence of label/value rows. With no matching
		// record the list stays empty. An exception during the walk or while building rows returns
		// whatever rows were added before it.
		RecordEnumeration enumeratore = null; 
		Vector lista = new Vector();
		FuelEntry rifornimento = null;
		
		try {
			enumeratore = rms.enumerateRecords(confini, ordinatore, false);
            // Everything below, including the divisions by numerc, runs only with at least one
            // record, so those divisions never see zero.
            if (enumeratore.numRecords() > 0) {
            	long distanzaTotale = 0L;
            	long distanzaParziale = 0L;
            	long riforniti = 0L;
            	long nonRiforniti = 0L;
            	long attivi = 0L;
            	long nonAttivi = 0L;
            	long somma = 0L;
            	long sommaPrezzi = 0L;
            	long sommaVolumi = 0L;
            	long sommaVelocita = 0L;
            	long sommaInquinamento = 0L;
            	long sommaConsumi = 0L;
            	long sommaColesterolo = 0L;
                Date dataSelezionata = null;
                int i = 0;
                // numerc drives the distance step in the loop. With one record the distance is 0;
                // otherwise it is the first entry's kilometers minus the last entry's, for example
                // 12500 first and 12000 last gives 500, and middle entries are ignored.
                long numerc = enumeratore.numRecords();            	
                Calendar dataPiuVecchia = Calendar.getInstance();
                Calendar dataPiuRecente = Calendar.getInstance();
                Calendar dataTemp = Calendar.getInstance();
                
                while (enumeratore.hasNextElement()) {
                	rifornimento = this.readRecord(enumeratore.nextRecordId());
                	
                	dataTemp.setTime(new Date(rifornimento.date));
                    // The first entry seeds both extremes and later entries only widen them, so
                    // the date rows do not depend on the enumeration order.
                    if (i == 0) {
                        dataPiuVecchia.setTime(dataTemp.getTime());
                        dataPiuRecente.setTime(dataTemp.getTime());
                    }
                    if (dataTemp.before(dataPiuVecchia))
                    	dataPiuVecchia.setTime(dataTemp.getTime());
                    if (dataTemp.after(dataPiuRecente))
                    	dataPiuRecente.setTime(dataTemp.getTime());
                    
                    // Trova la distanza parziale
                    if (numerc == 1)
                    	distanzaParziale = 0L;
                    else if (i == 0)
                    	distanzaParziale = rifornimento.kilometers;         
                    else if (i == numerc - 1)
                    	distanzaParziale = distanzaParziale - rifornimento.kilometers;

                	// amount, price and volume are summed as stored; the averages below divide
                	// these sums, so their units and scale carry through unchanged.
                	somma = somma + rifornimento.amount;
                	sommaPrezzi = sommaPrezzi + rifornimento.price;
                	sommaVolumi = sommaVolumi + rifornimento.volume;
                	
                	// Each entry lands in exactly one count of each pair, so after a full walk
                	// riforniti plus nonRiforniti, and attivi plus nonAttivi, equal numerc.
                	riforniti = (rifornimento.halfFillup ? riforniti + 1 : riforniti);
                	nonRiforniti = (rifornimento.halfFillup ? nonRiforniti : nonRiforniti + 1);
                	
                	attivi = (rifornimento.privateUse ? attivi + 1 : attivi);
                	nonAttivi = (rifornimento.privateUse ? nonAttivi : nonAttivi + 1);
                    
                	i++;
                }

            	// The per-day rows below are added only when this day count from
            	// CommonUtils.daysBetween is positive.
            	long numGG = CommonUtils.daysBetween(dataPiuVecchia, dataPiuRecente);
                	
                // Each row is a FuelEntry used as a label/value pair. comment holds the label and
                // kilometers or date holds the value. carId 1 marks the two date rows and
                // 0 the numeric ones; privateUse true marks the totals and averages.
                FuelEntry ultimo = null;
                ultimo = new FuelEntry();
                ultimo.comment = CarManager.getInstance().getManageResource().getString(122);
                // Stored as epoch milliseconds, the same form as the entries' date field read in
                // the loop.
                ultimo.date = dataPiuVecchia.getTime().getTime();
                ultimo.privateUse = false;
                ultimo.carId = 1;
                lista.addElement(ultimo);
                ultimo = new FuelEntry();
                ultimo.comment = CarManager.getInstance().getManageResource().getString(123);
                ultimo.date = dataPiuRecente.getTime().getTime();
                ultimo.privateUse = false;
                ultimo.carId = 1;
                lista.addElement(ultimo);
                ultimo = new FuelEntry();
                ultimo.comment = CarManager.getInstance().getManageResource().getString(141);
                // This row and the count rows after it carry their value in kilometers, whatever
                // the value measures.
                ultimo.kilometers = numGG;
                ultimo.privateUse = false;
                ultimo.carId = 0;
                lista.addElement(ultimo);
                
                // Inserisce i rifornimenti trovati in coda alla lista
                ultimo = new FuelEntry();
                ultimo.comment = CarManager.getInstance().getManageResource().getString(70);
                ultimo.kilometers = numerc;
                ultimo.privateUse = false;
                ultimo.carId = 0;
                lista.addElement(ultimo);
            	ultimo = new FuelEntry();
            	ultimo.comment = CarManager.getInstance().getManageResource().getString(145) + " " + CarManager.getInstance().getManageResource().getString(142);
            	ultimo.kilometers = riforniti;
            	ultimo.privateUse = false;
            	ultimo.carId = 0;
            	lista.addElement(ultimo);
            	ultimo = new FuelEntry();
            	ultimo.comment = CarManager.getInstance().getManageResource().getString(145) + " " + CarManager.getInstance().getManageResource().getString(143);
            	ultimo.kilometers = nonRiforniti;
            	ultimo.privateUse = false;
            	ultimo.carId = 0;
            	lista.addElement(ultimo);
            	ultimo = new FuelEntry();
            	ultimo.comment = CarManager.getInstance().getManageResource().getString(145) + " " + CarManager.getInstance().getManageResource().getString(144);
            	ultimo.kilometers = attivi;
            	ultimo.privateUse = false;
            	ultimo.carId = 0;
            	lista.addElement(ultimo);
            	ultimo = new FuelEntry();
            	ultimo.comment = CarManager.getInstance().getManageResource().getString(145) + " " + CarManager.getInstance().getManageResource().getString(63);
            	ultimo.kilometers = nonAttivi;
            	ultimo.privateUse = false;
            	ultimo.carId = 0;
            	lista.addElement(ultimo);
            	ultimo = new FuelEntry();
            	ultimo.comment = CarManager.getInstance().getManageResource().getString(93);
            	// Distance row: 0 for a single record, and negative when the first entry has fewer
            	// kilometers than the last.
            	ultimo.kilometers = distanzaParziale;
            	ultimo.privateUse = false;
            	ultimo.carId = 0;
            	lista.addElement(ultimo);
            	
                ultimo = new FuelEntry();
                ultimo.comment = CarManager.getInstance().getManageResource().getString(89);
                ultimo.kilometers = somma;
                ultimo.privateUse = true;
                ultimo.carId = 0;
                lista.addElement(ultimo);
            	ultimo = new FuelEntry();
            	ultimo.comment = CarManager.getInstance().getManageResource().getString(88);
            	ultimo.kilometers = sommaVolumi;
            	ultimo.privateUse = true;
            	ultimo.carId = 0;
            	lista.addElement(ultimo);
            	ultimo = new FuelEntry();
            	ultimo.comment = CarManager.getInstance().getManageResource().getString(147);
            	// Integer division: an amount sum of 205 over 4 records gives 51, with the
            	// remainder dropped.
            	ultimo.kilometers = somma / numerc;
            	ultimo.privateUse = true;
            	ultimo.carId = 0;
            	lista.addElement(ultimo);
            	ultimo = new FuelEntry();
            	ultimo.comment = CarManager.getInstance().getManageResource().getString(148);
            	ultimo.kilometers = sommaPrezzi / numerc;
            	ultimo.privateUse = true;
            	ultimo.carId = 0;
            	lista.addElement(ultimo);
            	// The rows from here on are optional; each is added only when the values it
            	// divides by or shows are positive, so none of these divisions is by zero.
            	if (sommaVolumi > 0L) {
            		ultimo = new FuelEntry();
            		ultimo.comment = CarManager.getInstance().getManageResource().getString(149);
            		// When the divisor has fraction bits, divideFixed returns a fixed-point
            		// quotient with 24 fraction bits; for example 300 over 4 gives 75 shifted left
            		// by 24.
            		ultimo.kilometers = FixedPointMath.divideFixed(somma, sommaVolumi);
            		ultimo.privateUse = true;
            		ultimo.carId = 0;
            		lista.addElement(ultimo);
            	}
            	if (numGG > 0L && distanzaParziale > 0L) {
            		ultimo = new FuelEntry();
            		ultimo.comment = CarManager.getInstance().getManageResource().getString(150);
            		ultimo.kilometers = FixedPointMath.divideFixed(distanzaParziale, numGG);
            		ultimo.privateUse = true;
            		ultimo.carId = 0;
            		lista.addElement(ultimo);
            	}
            	if (distanzaParziale > 0L) {
            		ultimo = new FuelEntry();
            		ultimo.comment = CarManager.getInstance().getManageResource().getString(151);
            		// Distance per record in fixed point, for example 500 over 4 records gives 125
            		// shifted left by 24.
            		ultimo.kilometers = FixedPointMath.divideFixed(distanzaParziale, numerc);
            		ultimo.privateUse = true;
            		ultimo.carId = 0;
            		lista.addElement(ultimo);
            	}
            	if (numGG > 0L) {
            		ultimo = new FuelEntry();
            		ultimo.comment = CarManager.getInstance().getManageResource().getString(152);
            		ultimo.kilometers = FixedPointMath.divideFixed(numGG, numerc);
            		ultimo.privateUse = true;
            		ultimo.carId = 0;
            		lista.addElement(ultimo);
            	}
            	if (distanzaParziale > 0L) {
            		ultimo = new FuelEntry();
            		// The label is built from the user's volume and distance unit settings,
            		// choosing resource 112 or 113 and 115 or 116.
            		ultimo.comment = CarManager.getInstance().getManageResource().getString(CarManager.getInstance().getImpostazione().volumeUnit == 1 ? 112 : 113) 
            				+ CarManager.getInstance().getManageResource().getString(153) 
            				+ CarManager.getInstance().getManageResource().getString(CarManager.getInstance().getImpostazione().distanceUnit == 1 ? 115 : 116);
            		// Volume per 100 distance units in integer arithmetic: 40 over 500 gives 8.
            		// Multiplying before dividing keeps such small results from truncating to 0.
            		ultimo.kilometers = sommaVolumi * 100 / distanzaParziale;
            		ultimo.privateUse = true;
            		ultimo.carId = 0;
            		lista.addElement(ultimo);
            	}
            	if (distanzaParziale > 0L && sommaVolumi > 0L) {
            		ultimo = new FuelEntry();
            		// Uses the same unit settings as the previous row, distance first and volume
            		// after a slash.
            		ultimo.comment = CarManager.getInstance().getManageResource().getString(CarManager.getInstance().getImpostazione().distanceUnit == 1 ? 115 : 116) 
            				+ "/" 
            				+ CarManager.getInstance().getManageResource().getString(CarManager.getInstance().getImpostazione().volumeUnit == 1 ? 112 : 113);
            		ultimo.kilometers = distanzaParziale / sommaVolumi;
            		ultimo.kilometers = FixedPointMath.divideFixed(FixedPointMath.toFixed(distanzaParziale), sommaVolumi);
            		ultimo.privateUse = true;
            		ultimo.carId = 0;
            		lista.addElement(ultimo);
            	}                	
            }
            // Also runs when nothing matched, freeing the enumeration before the empty list is
            // returned.
            enumeratore.destroy();
		} catch (Exception e) {
			
		}
		return lista;
	}

	// -------------------------------------------------------------------------
	// Somma il campo dei records selezionati
	// -------------------------------------------------------------------------
	private long sumSizes(RecordFilter confini, RecordComparator ordinatore) {
		// Adds amount over the enumerated entries. A record readRecord cannot decode yields null,
		// and the resulting exception ends the loop with the sum so far.
		long somma = 0L;
		RecordEnumeration enumeratore = null; 
		FuelEntry rifornimento = null;
		try {
			enumeratore = rms.enumerateRecords(confini, ordinatore, false);
			rifornimento = null;
			while (enumeratore.hasNextElement()) {
				rifornimento = this.readRecord(enumeratore.nextRecordId());
				somma = somma + rifornimento.amount;
			}
			enumeratore.destroy();
		} catch (Exception e) { 
		}
		return somma;
	}

	// -------------------------------------------------------------------------
	// Apertura del RMS
	// -------------------------------------------------------------------------
	public final void open() {
		try {
			// createIfNecessary true creates an empty store on first use, so the same call both
			// creates and reopens. A failure leaves rms unchanged, null for a fresh instance, and
			// is not reported.
			rms = RecordStore.openRecordStore(nomeRMS, true);
		} catch (Exception e) {
			
		}
	}
	
	// -------------------------------------------------------------------------
	// Chiusura del RMS
	// -------------------------------------------------------------------------
	public final void close() {
		try {
			// MIDP counts opens, so a store opened several times stays open until it has been
			// closed as many times. rms stays non-null afterwards, so later calls reach a closed
			// store and fail inside their own handlers.
			if (rms != null)
				rms.closeRecordStore();
		} catch (Exception e) { 
		}
	}

	// -------------------------------------------------------------------------
	// Distruzione del RMS
	// -------------------------------------------------------------------------
	public final void destroy() {
		try {
			if (rms != null) {
				// Removes this instance from the cache, then closes and deletes its store. A later
				// forCar with the same id creates a new instance that must be opened again.
				istanze.removeElement(this);
				rms.closeRecordStore();
				// MIDP refuses to delete a store that is still open, for example one opened twice
				// and closed once. That failure is swallowed after the instance has already left
				// the cache.
				RecordStore.deleteRecordStore(nomeRMS);
			}
		} catch (Exception e) { 
		}
	}

}
