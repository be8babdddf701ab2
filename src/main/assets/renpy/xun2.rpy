# Lets skipping pass unseen text (Ren'Py 8 and later, Python 3).
init 999 python:
    config.allow_skipping = True
    preferences.skip_unseen = True
