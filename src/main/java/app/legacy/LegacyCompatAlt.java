/*
 * Deprecated, empty subclass of LegacyAltBase that adds no members of its own.
 */
package app.legacy;

import support.LegacyAltBase;

@Deprecated
public class LegacyCompatAlt extends LegacyAltBase { }
