# Turns on Ren'Py's developer mode and console.
init 999 python:
    config.developer = True
    config.console = True
