package com.pelladex.intview.schedulesrv.schedule;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.ScheduleException;

import java.util.Calendar;

/**
 * Struttura dati per la definizione di tempi di schedulazione. So dati i giorni
 * della settimana di esecuzione, un tipo di ricorrenza e un valore. Questa
 * struttura concorre, assieme alla definizione delle attivita', alla
 * realizzazione di un'istanza di Schedule.
 * 
 * @see Schedule
 * 
 */
public class SchDate {
	/** Vettore booleno di giorni di esecuzione elaborazione */
	private boolean days[] = null;
	/** Tipo di periodicita' dell'elaborazione */
	private TypeOfOccurrences type = null;
	/** Valore di periodivita' dell'elaborazione */
	private int nextOffset = -1;
	/** Ora di elaborazione */
	private Calendar nextTime = null;

	/**
	 * Tipi di schedulazioni previste. Possono essere periodiche al passare di
	 * un numero stabilito di ore, minuti o secondi, oppure giornaliere ad una
	 * determinata ora
	 */
	public enum TypeOfOccurrences {
		/**
		 * The text passed to each constant is what toString returns and what getByString matches,
		 * so changing it changes which stored strings are recognised.
		 */
		EVERY_SECOND("Ripetizione ogni n secondi"), EVERY_MINUTE(
				"Ripetizione ogni n minuti"), EVERY_HOUR(
				"Ripetizione ogni n ore"), NEXT_DATE("Ora di elaborazione");

		private String name = null;

		private TypeOfOccurrences(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

		/**
		 * Dato un descrittore ritorna il tipo di ricorrenza corrispondente.
		 * 
		 * @param inp
		 *            di tipo String, stringa su cui cercare il tipo di
		 *            ricorrenza
		 * @return di tipo TypeOfOccurrences, il tipo trovato oppure null
		 */
		public static synchronized TypeOfOccurrences getByString(String inp) {
			// Lookup compares the description text, not the constant name; an unknown or null
			// input returns null.
			for (TypeOfOccurrences t : TypeOfOccurrences.values()) {
				if (t.toString().equals(inp)) {
					return t;
				}
			}

			return null;
		}
	}

	/**
	 * Costruttore vuoto che inizializza le strutture dati.
	 */
	public SchDate() {
		localInit();
	}

	/**
	 * Inizializza le strutture dati locali.
	 */
	private void localInit() {
		// Seven flags, index 0 for Sunday through 6 for Saturday, that is Calendar.DAY_OF_WEEK
		// minus one; all start false.
		days = new boolean[7];
		type = null;
		// -1 marks the period as unset; nextElabOffset rejects negative values for the periodic
		// types.
		nextOffset = -1;
		nextTime = null;
	}

	/**
	 * Dato l'inizio del tempo considerato ritorna quando deve avvenire la
	 * prossima ricorrenza in millisecondi. Se il tipo di ricorrenza e' per ora
	 * si calcola il tempo in base al giorno della settimana e all'orario.
	 * 
	 * @param inpTime
	 *            di tipo Calendar, tempo di inizio
	 * @return di tipo long, millisecondi alla prossima invocazione
	 * @throws IntViewException
	 *             modtivo del fallimento
	 */
	public long nextElabOffset(Calendar inpTime) throws IntViewException {
		try {
			if (getType() == null)
				throw new ScheduleException(
						"Tipo di schedulazione non definito", null);

			// Zero passes this check and yields an offset of 0 ms, so the next run is immediate.
			if (getType() != TypeOfOccurrences.NEXT_DATE && getNextOffset() < 0)
				throw new ScheduleException(
						"Tempificatore dello schedulatore non definito", null);

			if (getType() == TypeOfOccurrences.NEXT_DATE
					&& this.getNextTime() == null)
				throw new ScheduleException(
						"Tempificatore dello schedulatore non definito", null);

			switch (getType()) {
			case EVERY_SECOND:
				// Example: an offset of 5 gives 5000 ms here; EVERY_MINUTE with 5 gives 300000 ms.
				return getNextOffset() * 1000L;
			case EVERY_MINUTE:
				return getNextOffset() * 1000L * 60;
			case EVERY_HOUR:
				return getNextOffset() * 1000L * 60 * 60;
			// Only the hour, minute and second of nextTime count; its date is ignored. This branch
			// also sets the target weekday to true in days through getNextElabDay.
			case NEXT_DATE:
				// orario di partenza in secondi
				long ts = inpTime.get(Calendar.HOUR_OF_DAY) * 60 * 60
						+ inpTime.get(Calendar.MINUTE) * 60 + inpTime
						.get(Calendar.SECOND);
				// orario di termine in secondi
				long te = getNextTime().get(Calendar.HOUR_OF_DAY) * 60
						* 60 + getNextTime().get(Calendar.MINUTE) * 60 + getNextTime()
						.get(Calendar.SECOND);
				// giorno della settimana della partenza
				int today = inpTime.get(Calendar.DAY_OF_WEEK);

				// se l'ora di invocazione e' minore di quella di partenza, si
				// deve elaborare il giorno successivo
				if (te < ts) {
					// Example: start 23:00 (82800 s) and target 01:00 (3600 s) give te 90000, an
					// offset of 7200 s, that is 7200000 ms. Equal times give 0. The weekday wraps
					// from Saturday to Sunday.
					te += (24 * 60 * 60); // un giorno in secondi
					today++;
					if (today > Calendar.SATURDAY)
						today = Calendar.SUNDAY;
				}

				// si calcola l'offset tra oggi e il prossimo giorno in cui e'
				// previsto il servizio
				return ((te - ts) + (long) getNextElabDay(today - 1) * 24 * 60
						* 60) * 1000;
			}

		} catch (IntViewException iex) {
			// IntViewException passes through unchanged; anything else, such as a null inpTime in
			// the NEXT_DATE case, is wrapped in ScheduleException.
			throw iex;
		} catch (Exception ex) {
			throw new ScheduleException(
					"Problema su calcolo tempo schedulazione", ex);
		}

		return -1;
	}

	/**
	 * Ritorna a quanti giorni di distanza si trova il prossimo giorno di
	 * possibile esecuzione.
	 * 
	 * @param today
	 *            di tipo int, giorno attuale
	 * @return di tipo int, giorni che mancano al prossimo elaboraizone
	 */
	private int getNextElabDay(int today) {
		// setto il giorno attuale come un giorno abilitato, perche' quando
		// arrivero' al ciclo senza farmi fermare al giorno attuale(7 giorni
		// dopo), saro' sicuro di tornare a quel giorno
		days[today] = true;

		// la ricerca del giorno successivo e' disattivata
		if (true)
			return 0;

		int counter = 0;
		int day = today;
		for (int i = 0; i < Calendar.SATURDAY; i++) {
			// incremento il giorno e il contatore
			counter++;
			if (++day == Calendar.SATURDAY)
				day = 0;

			// se ho trovato il giorno ritorno il valore
			if (days[day])
				return counter;
		}

		// non si dovrebbe mai arrivare qui
		return 0;
	}

	/**
	 * Ritorna il vettore dei giorni di elaborazione.
	 * 
	 * @return the days boolean[]
	 */
	public boolean[] getDays() {
		// Returns the live array, so edits through it change this schedule; nextElabOffset also
		// writes into it.
		return days;
	}

	/**
	 * Imposta il vettore dei giorni di elaborazione.
	 * 
	 * @param days
	 *            boolean[], the days to set
	 */
	public void setDays(boolean[] days) {
		// The array is kept as given and must hold at least seven entries, Sunday at index 0.
		this.days = days;
	}

	/**
	 * Ritorna il tipo di schedulatura.
	 * 
	 * @return TypeOfOccurrences
	 */
	public TypeOfOccurrences getType() {
		return type;
	}

	/**
	 * Imposta il tipo di schedulatura.
	 * 
	 * @param type
	 *            TypeOfOccurrences, il tipo di schedulatura
	 */
	public void setType(TypeOfOccurrences type) {
		this.type = type;
	}

	/**
	 * Ritorna il tempo di ricorrenza richiesto.
	 * 
	 * @return int, il tempo di ricorrenza
	 */
	public int getNextOffset() {
		return nextOffset;
	}

	/**
	 * Imposta il tempo di ricorrenza richiesto.
	 * 
	 * @param nextOffset
	 *            int, il tempo di ricorrenza richiesto
	 */
	public void setNextOffset(int nextOffset) {
		this.nextOffset = nextOffset;
	}

	/**
	 * Ritorna l'ora di invocazione del servizio
	 * 
	 * @return Calendar, l'ora di invocazione del servizio
	 */
	public Calendar getNextTime() {
		return nextTime;
	}

	/**
	 * Imposta l'ora di invocazione del servizio.
	 * 
	 * @param nextTime
	 *            the nextTime to set
	 */
	public void setNextTime(Calendar nextTime) {
		this.nextTime = nextTime;
	}

}
