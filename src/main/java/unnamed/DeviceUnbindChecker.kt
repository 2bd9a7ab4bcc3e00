/*
 * The personal-device unbind API of one account scope; global tells the GLOBAL service from the
 * domestic one.
 */
package unnamed

import ai.brironex.data.remote.api.PersonalDeviceUnbindApi

class DeviceUnbindChecker(val api: PersonalDeviceUnbindApi, val global: Boolean)
