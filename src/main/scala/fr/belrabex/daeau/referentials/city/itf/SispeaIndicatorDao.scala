/*
 * Declares an empty trait with no members in this package.
 */
package fr.belrabex.daeau.referentials.city.itf

trait SispeaIndicatorDao {

}
