-- Users and the stations they may see, as the materiel rights read them
CREATE TABLE utilisateurs (login VARCHAR, codeintervenant INTEGER, isadmin VARCHAR);
CREATE TABLE utilisateurs_stations (login VARCHAR, typestation VARCHAR, identifiant VARCHAR);
