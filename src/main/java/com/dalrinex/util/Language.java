/*
 * Language constants that each survey question's language is drawn from.
 */
package com.dalrinex.util;

public enum Language {

	STD, SVE, ENG, DEN, FIN, GER, FRA, POL, EST, LAT, ESP, ITA, NED, CZH, POR, ROM, NOR, ARA, PER, SOM;

}
