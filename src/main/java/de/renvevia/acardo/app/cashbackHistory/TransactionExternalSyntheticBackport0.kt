package de.renvevia.acardo.app.cashbackHistory
