package de.renvevia.acardo.util

class Config {
    companion object {
        val apiKey = "YOUR_API_KEY"
        val user_agent = "sampleco_client_samplesoft"
        /**
         * This is a var, so it can be replaced at runtime.
         * The system property renvevia.baseUrl overrides the default when set before this class loads.
         */
        var baseUrl: String = System.getProperty("renvevia.baseUrl", "https://app-backend.example/")
        val pushServerClientKey = "YOUR_PUSH_SERVER_CLIENT_KEY"
    }
}
