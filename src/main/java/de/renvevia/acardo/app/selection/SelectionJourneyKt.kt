package de.renvevia.acardo.app.selection
