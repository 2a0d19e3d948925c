package de.elvivio.fragmentnavigation
