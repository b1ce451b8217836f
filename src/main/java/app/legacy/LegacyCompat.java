/*
 * Deprecated, empty subclass of LegacyBase that adds no members of its own.
 */
package app.legacy;

import base.LegacyBase;

@Deprecated
public class LegacyCompat extends LegacyBase { }
