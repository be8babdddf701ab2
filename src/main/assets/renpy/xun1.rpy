# Lets skipping pass unseen text (Ren'Py 7 and older, Python 2).
init 999 python:
    config.allow_skipping = True
    preferences.skip_unseen = True
