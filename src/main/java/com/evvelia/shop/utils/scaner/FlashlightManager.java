/*
 * Declares an empty, package-private final class with no members or behavior.
 */
package com.evvelia.shop.utils.scaner;

final class FlashlightManager {

}
