// Stand-in for the Appnext SDK's error (not the real SDK): carries the SDK's message.
package com.appnext.core

class AppnextError(val errorMessage: String?)
