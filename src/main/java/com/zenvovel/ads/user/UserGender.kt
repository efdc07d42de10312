/*
 * DataManager stores these by name, and unknown names read back as null.
 */
package com.zenvovel.ads.user

enum class UserGender {
    MALE,
    FEMALE,
    OTHER
}
