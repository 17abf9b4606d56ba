/*
 * Checks that the auth source's user id stream starts with loading, reports no user, then the
 * signed-in id after a custom token sign-in, and no user again after sign out.
 */
package com.rensatra.core.manager.data.source.firebase

import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.di.AppModule
import com.rensatra.core.manager.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseAuthSourceTest {
    private val source = AppModule().firebaseAuthSource()

    @Test
    fun observeUserIdFollowsSignInAndSignOut() {
        // Signs out first so the stream begins from the no-user state.
        source.signOut().test().assertComplete()
        val userIds = source.observeUserId().test()

        source.signInWithToken("manager-kw").test().also { waitUntil { it.isTerminated } }.assertComplete()
        source.signOut().test().assertComplete()

        userIds.assertValues(Resource.loading(), Resource.success(null), Resource.success("manager-kw"), Resource.success(null))
    }
}
