-- Users: accounts, installed modules, habilitations, stations, bookmarks, filter rights, messages, statistics
CREATE TABLE utilisateurs (login VARCHAR, password VARCHAR, isadmin VARCHAR, codeintervenant DOUBLE PRECISION,
  metadata VARCHAR, filtrepiezo VARCHAR, filtrequalito VARCHAR, filtrepluvio VARCHAR, filtrehydro VARCHAR,
  codecontact INTEGER, token VARCHAR, labo VARCHAR, datedebut TIMESTAMP, datefin TIMESTAMP, resetpassword VARCHAR,
  datemaj TIMESTAMP, loginmaj VARCHAR, consultant VARCHAR, nbessaisconnexion INTEGER, applicatif BOOLEAN);
CREATE TABLE parametres_install (module VARCHAR, licences INTEGER);
CREATE TABLE utilisateurs_habilitations (login VARCHAR, habilitation VARCHAR);
CREATE TABLE utilisateurs_stations (login VARCHAR, typestation VARCHAR, identifiant VARCHAR, modeselect VARCHAR);
CREATE TABLE utilisateurs_favoris (login VARCHAR, identifiant VARCHAR, typestation INTEGER);
ALTER TABLE utilisateurs_listes ADD COLUMN IF NOT EXISTS defaut VARCHAR,
  ADD COLUMN IF NOT EXISTS formulefiltre VARCHAR, ADD COLUMN IF NOT EXISTS datemaj TIMESTAMP;
CREATE TABLE utilisateurs_listes_droits (module VARCHAR, codeliste VARCHAR, login VARCHAR, codeintervenant INTEGER,
  profilutilisateur INTEGER);
CREATE TABLE utilisateurs_messages (login VARCHAR, idmessage BIGINT, message VARCHAR, idcms BIGINT, loginmaj VARCHAR,
  datemaj TIMESTAMP);
CREATE TABLE utilisateurs_messages_dest (login VARCHAR, logindest VARCHAR, datelecture TIMESTAMP, idmessage BIGINT);
CREATE TABLE statistiques_utilisateurs (id INTEGER, login VARCHAR, datestat TIMESTAMP, evenement VARCHAR,
  module VARCHAR, version VARCHAR);
