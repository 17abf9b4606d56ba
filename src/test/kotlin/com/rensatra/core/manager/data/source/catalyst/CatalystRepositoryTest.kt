/*
 * Runs the Catalyst repository, built from the app module's api and the app schedulers, against
 * the local test server started before each test and stopped after it. Each call's Single is
 * subscribed with a test observer, and the main looper is pumped until it terminates, because the
 * requests run on io threads. The tests cover login per country code, token refresh stored in
 * preferences, the mapping of HTTP failures to exception objects, archived order filtering,
 * customer lookup and the parsers' rejection of bad fields.
 */
package com.rensatra.core.manager.data.source.catalyst

import android.content.Context
import com.rensatra.core.manager.catalystServer
import com.rensatra.core.manager.data.location.ArchivedOrder.OrderStatus.CANCELLED
import com.rensatra.core.manager.data.location.ArchivedOrder.OrderStatus.DELIVERED
import com.rensatra.core.manager.data.location.CustomerLocation
import com.rensatra.core.manager.data.source.catalyst.exception.CustomerNotFoundException
import com.rensatra.core.manager.data.source.catalyst.exception.NotAuthorizedException
import com.rensatra.core.manager.data.source.catalyst.exception.ParseJsonArchivedOrderException
import com.rensatra.core.manager.data.source.catalyst.exception.ParseJsonCustomerException
import com.rensatra.core.manager.data.source.catalyst.exception.ParseJsonRefreshTokenResponseException
import com.rensatra.core.manager.data.source.catalyst.exception.ParseJsonTokenResponseException
import com.rensatra.core.manager.data.source.catalyst.json.ArchivedOrderDto
import com.rensatra.core.manager.data.source.catalyst.json.CustomerDto
import com.rensatra.core.manager.data.source.catalyst.json.RefreshTokenJson
import com.rensatra.core.manager.data.source.catalyst.json.TokenJson
import com.rensatra.core.manager.data.source.catalyst.parser.parseJsonArchivedOrderSingle
import com.rensatra.core.manager.data.source.catalyst.parser.parseJsonCustomer
import com.rensatra.core.manager.data.source.catalyst.parser.parseJsonRefreshTokenResponse
import com.rensatra.core.manager.data.source.catalyst.parser.parseJsonTokenResponse
import com.rensatra.core.manager.di.AppModule
import com.rensatra.core.manager.scheduler.AppSchedulerProvider
import com.rensatra.core.manager.waitUntil
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalystRepositoryTest {
    /**
     * JUnit builds one instance per test method, so each test gets its own server object.
     */
    private val server = catalystServer()
    private val app = RuntimeEnvironment.getApplication()
    private val catalyst = CatalystRepository(AppModule().catalystApi(app), CatalystScheme(), AppSchedulerProvider())

    @Before
    fun startServer() = server.start()

    @After
    fun stopServer() = server.stop()

    /**
     * Subscribes once and returns the observer after it terminates, whether with success or error,
     * so callers can assert either.
     */
    private fun <T> Single<T>.await() = test().also { waitUntil { it.isTerminated } }

    /**
     * Fails unless the Single completed with exactly one value, then returns that value.
     */
    private fun <T> Single<T>.value() = await().assertComplete().values().single()

    /**
     * Logs in with the "966" test account and returns its access token for calls that need one.
     */
    private fun ksaAccessToken() = catalyst.authenticate("966", "0501234567", "secret-ksa").value().accessToken

    @Test
    fun authenticateRewritesThePhoneOfEachCountry() {
        // Each country code with its phone format reaches its own account, seen in the returned
        // firebase token; the "965" number has eight digits and no leading zero.
        assertEquals("manager-ksa", catalyst.authenticate("966", "0501234567", "secret-ksa").value().firebaseToken)
        assertEquals("manager-kw", catalyst.authenticate("965", "12345678", "secret-kw").value().firebaseToken)
        assertEquals("manager-uae", catalyst.authenticate("971", "0501234567", "secret-uae").value().firebaseToken)
    }

    @Test
    fun refreshKeepsANewAccessToken() {
        // Builds the app repository over this catalyst instance and the Firebase auth source, so
        // login stores its tokens in the app_repository preferences read below.
        val repository = AppModule().run { appRepository(app, catalyst, firebaseAuthSource()) }
        repository.login("966", "0501234567", "secret-ksa").test().also { waitUntil { it.isTerminated } }.assertComplete()
        val preferences = app.getSharedPreferences("app_repository", Context.MODE_PRIVATE)
        // The token saved by login; the refresh must replace it with a different one.
        val first = preferences.getString("access_token", null)!!

        repository.refresh()
        // refresh is called without subscribing to anything, so the test waits on the stored value
        // instead, and waitUntil fails after thirty seconds if it never changes.
        waitUntil { preferences.getString("access_token", null) != first }
    }

    @Test
    fun wrongPasswordAndBadRefreshTokenAreNotAuthorized() {
        // A wrong password and an unknown refresh token both end in the same
        // NotAuthorizedException object.
        catalyst.authenticate("966", "0501234567", "wrong").await().assertError(NotAuthorizedException)
        catalyst.refreshAccessToken("not-a-refresh-token").await().assertError(NotAuthorizedException)
    }

    @Test
    fun archivedOrdersWithAndWithoutTo() {
        val token = ksaAccessToken()
        // With null as the second argument all three archived orders come back, in the order the
        // server lists them.
        val all = catalyst.archivedOrders(token, null).value()
        assertEquals(listOf(DELIVERED, CANCELLED, DELIVERED), all.map { it.orderStatus })
        // Passing 2000 narrows the three orders down to the first two.
        assertEquals(listOf("KSA-1001", "KSA-1002"), catalyst.archivedOrders(token, 2000).value().map { it.orderNumber })
    }

    @Test
    fun customerIsFoundOrMapsItsHttpErrors() {
        val token = ksaAccessToken()
        // The lookup sends the full phone and the branch ids; the one saved location comes back
        // parsed into a CustomerLocation with every field filled.
        val customer = catalyst.customerSingle(token, "966555123456", listOf("br1", "br2")).value()
        assertEquals("Ahmed Ali", customer.name)
        assertEquals(listOf(CustomerLocation("L1", "Home", "Olaya St 12", "br1", 15.0, 2700000)), customer.locations)

        // An unknown phone maps to CustomerNotFoundException and a bad token to
        // NotAuthorizedException, each a singleton asserted by equality.
        catalyst.customerSingle(token, "966500000000", listOf("br1")).await().assertError(CustomerNotFoundException)
        catalyst.customerSingle("bad-token", "966555123456", listOf("br1")).await().assertError(NotAuthorizedException)
    }

    @Test
    fun parsersRejectBadData() {
        // The parsers are called directly on hand-built DTOs, with no server: a blank access
        // token, an empty refresh token and an archived order built from these values are each
        // rejected with their own exception.
        catalyst.parseJsonTokenResponse(TokenJson(" ", "refresh", "uid")).test().assertError(ParseJsonTokenResponseException)
        catalyst.parseJsonRefreshTokenResponse(RefreshTokenJson("")).test().assertError(ParseJsonRefreshTokenResponseException)
        catalyst.parseJsonArchivedOrderSingle(ArchivedOrderDto(1, "X-1", 3, "A", 1.0, 1.0, 1)).test()
            .assertError(ParseJsonArchivedOrderException)
        // A location with an empty branch list makes the whole customer fail to parse.
        val noBranches = CustomerDto("A", listOf(CustomerDto.LocationDto("L1", "Home", "St 1", emptyList())))
        catalyst.parseJsonCustomer(noBranches).test().assertError(ParseJsonCustomerException)
    }
}
