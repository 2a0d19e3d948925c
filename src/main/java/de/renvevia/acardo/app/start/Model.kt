package de.renvevia.acardo.app.start
