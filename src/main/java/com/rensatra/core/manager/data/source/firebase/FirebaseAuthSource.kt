/*
 * Wraps Firebase Authentication calls in RxJava types so callers can compose sign-in, sign-out and
 * auth-state tracking. Sign-in and sign-out are Completables that do nothing until subscribed.
 * observeUserId gives each subscriber its own auth-state listener: it emits a loading Resource,
 * then a success Resource carrying the current uid on each state change, and turns failures into
 * an error Resource. The listener is removed when that subscriber cancels.
 */
package com.rensatra.core.manager.data.source.firebase

import com.rensatra.core.manager.data.location.Resource
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Cancellable
import io.reactivex.functions.Function

class FirebaseAuthSource {

    /**
     * Each subscription starts a new custom-token sign-in. No cancellable is set, so disposing the
     * Completable does not stop a sign-in that has already started.
     */
    fun signInWithToken(token: String): Completable {
        return Completable.create(SignInOnSubscribe(token))
    }

    fun signOut(): Completable {
        // Sign-out runs synchronously on the subscribing thread and completes right after the call
        // returns.
        return Completable.create(SignOutOnSubscribe)
    }

    /**
     * An error becomes a single Resource.error item, and onErrorReturn then completes the stream.
     * MISSING does no buffering or dropping, so a slow downstream needs its own onBackpressure
     * operator.
     */
    fun observeUserId(): Flowable<Resource<String?>> {
        return Flowable.create(AuthStateOnSubscribe, BackpressureStrategy.MISSING)
            .onErrorReturn(AuthErrorMapper)
            .startWith(Resource.loading())
    }

    private class SignInOnSubscribe(private val token: String) : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            try {
                FirebaseAuth.getInstance().signInWithCustomToken(token)
                    .addOnSuccessListener(SignInSuccessListener(emitter))
                    .addOnFailureListener { emitter.onError(it) }
            } catch (e: Exception) {
                // Failures thrown before the sign-in task exists end the Completable with that
                // same exception.
                emitter.onError(e)
            }
        }
    }

    private class SignInSuccessListener(private val emitter: CompletableEmitter) :
        OnSuccessListener<AuthResult> {

        override fun onSuccess(authResult: AuthResult) {
            notifyCompletion(authResult)
        }

        private fun notifyCompletion(authResult: AuthResult) {
            // The AuthResult is not inspected; any successful task completes the Completable.
            emitter.onComplete()
        }
    }

    internal object SignOutOnSubscribe : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            try {
                FirebaseAuth.getInstance().signOut()
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    private object AuthStateOnSubscribe : FlowableOnSubscribe<Resource<String?>> {

        override fun subscribe(emitter: FlowableEmitter<Resource<String?>>) {
            val authListener = UserIdAuthStateListener(emitter)
            val cancellable = AuthStateCancellable(authListener)
            try {
                // Firebase calls the listener once on registration with the current state, so
                // subscribers get a value right after loading, and again on later sign-in or
                // sign-out.
                FirebaseAuth.getInstance().addAuthStateListener(authListener)
            } catch (e: Exception) {
                emitter.onError(e)
            }
            // The cancellable is set after the listener is added, so a subscriber that has already
            // cancelled, or cancels right away, still removes it.
            emitter.setCancellable(cancellable)
        }

        private class UserIdAuthStateListener(
            private val emitter: FlowableEmitter<Resource<String?>>
        ) :
            FirebaseAuth.AuthStateListener {

            override fun onAuthStateChanged(firebaseAuth: FirebaseAuth) {
                // currentUser is null when no one is signed in, so a signed-out state arrives as
                // success(null), not as an error.
                val userId = firebaseAuth.currentUser?.uid
                emitter.onNext(Resource.success(userId))
            }
        }

        // Detaches the listener once the subscriber cancels
        private class AuthStateCancellable(
            private val authListener: FirebaseAuth.AuthStateListener
        ) : Cancellable {

            override fun cancel() {
                FirebaseAuth.getInstance().removeAuthStateListener(authListener)
            }
        }
    }

    private object AuthErrorMapper : Function<Throwable, Resource<String?>> {
        override fun apply(throwable: Throwable): Resource<String?> {
            // Every upstream throwable, including one from addAuthStateListener, becomes an error
            // value, so subscribers never receive onError from observeUserId.
            return Resource.error(throwable)
        }
    }
}
