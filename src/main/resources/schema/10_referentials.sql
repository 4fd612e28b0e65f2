-- Referentials: parameters, units, fractions, methods, supports, SANDRE codes, taxa, networks,
-- contributors and contacts
CREATE TABLE analyses_parametres (
  code VARCHAR, nom VARCHAR, statut VARCHAR, datecreation TIMESTAMP, datemodification TIMESTAMP, auteur VARCHAR,
  libellecourt VARCHAR, libellelong VARCHAR, definition VARCHAR, reference VARCHAR, commentaires VARCHAR,
  nominternational VARCHAR, calcule VARCHAR, nature VARCHAR, type VARCHAR, unitereference1 VARCHAR,
  unitereference2 VARCHAR, unitereference3 VARCHAR, codificationsubstancechimique VARCHAR, actif VARCHAR,
  codefraction VARCHAR, codesupportdefault VARCHAR, bancarise VARCHAR, codeparametrescalcul VARCHAR, codecas VARCHAR,
  codesinternes VARCHAR, unitereference4 VARCHAR, unitereference5 VARCHAR, unitereference6 VARCHAR, codesise VARCHAR,
  lddefault DOUBLE PRECISION, lqdefault DOUBLE PRECISION, job_execution_id BIGINT
);
CREATE TABLE analyses_groupes (
  codegroupe INTEGER, nomgroupe VARCHAR, statut VARCHAR, auteur VARCHAR, datecreation TIMESTAMP,
  datemodification TIMESTAMP, description VARCHAR, codegroupepere INTEGER
);
CREATE TABLE analyses_parametres_groupes (
  codeparamete VARCHAR, codeclassegroupe INTEGER, codeusagegroupe INTEGER, codeusagegroupe2 INTEGER,
  codeusagegroupe3 INTEGER, codeusagegroupe4 INTEGER, codeusagegroupe5 INTEGER
);
CREATE TABLE analyses_parametres_selections_titre (
  code VARCHAR, nom VARCHAR, typeliste DOUBLE PRECISION, codeparent VARCHAR, defaut VARCHAR
);
CREATE TABLE analyses_parametres_selections (
  code VARCHAR, num INTEGER, codeparametre VARCHAR, codeunite VARCHAR, typeliste DOUBLE PRECISION
);
CREATE TABLE analyses_unites (
  code VARCHAR, nom VARCHAR, symbole VARCHAR, statut VARCHAR, datecreation TIMESTAMP, datemodification TIMESTAMP,
  auteur VARCHAR, commentaires VARCHAR, nominternational VARCHAR, actif VARCHAR, codesinternes VARCHAR,
  job_execution_id BIGINT
);
CREATE TABLE analyses_fractions (
  code VARCHAR, nom VARCHAR, statut VARCHAR, datecreation TIMESTAMP, datemodification TIMESTAMP, auteur VARCHAR,
  commentaires VARCHAR, nominternational VARCHAR, nature VARCHAR, codesupport VARCHAR, actif VARCHAR,
  jobexecutionid BIGINT
);
CREATE TABLE methodes (
  code VARCHAR, nom VARCHAR, statut VARCHAR, datecreation TIMESTAMP, datemodification TIMESTAMP, auteur VARCHAR,
  reference VARCHAR, commentaires VARCHAR, libellelong VARCHAR, nominternational VARCHAR, actif VARCHAR,
  jobexecutionid BIGINT
);
CREATE TABLE analyses_supports (
  code VARCHAR, nom VARCHAR, statut VARCHAR, datecreation TIMESTAMP, datemodification TIMESTAMP, auteur VARCHAR,
  commentaires VARCHAR, nominternational VARCHAR, actif VARCHAR, jobexecutionid BIGINT
);
CREATE TABLE codes_sandre (
  champ VARCHAR, code INTEGER, libelle VARCHAR, commentaire VARCHAR, datecreation TIMESTAMP,
  datemodification TIMESTAMP, auteur VARCHAR, projet VARCHAR, codereference VARCHAR, mnemonique VARCHAR,
  statut INTEGER, jobexecutionid BIGINT, loginmaj VARCHAR, datemaj TIMESTAMP
);
CREATE TABLE codes_sandre_referentiel (
  champ VARCHAR, code INTEGER, reference VARCHAR, datemaj TIMESTAMP, majsandre VARCHAR, usermaj VARCHAR
);
CREATE TABLE taxons (
  codetaxon VARCHAR, nomlatin VARCHAR, statut VARCHAR, datecreation TIMESTAMP, datemiseajour TIMESTAMP,
  auteur VARCHAR, redacteur VARCHAR, nomcommun VARCHAR, referencebibliographique VARCHAR, commentaire VARCHAR,
  actif VARCHAR, elementde VARCHAR, theme VARCHAR, niveau VARCHAR, codeomnidia VARCHAR, codetaxoncalcul VARCHAR,
  refmuseum VARCHAR, basionyme VARCHAR, synonymes VARCHAR, caracteristiques VARCHAR, morphologie VARCHAR,
  ecologie VARCHAR, noteibd VARCHAR, noteips VARCHAR, notes VARCHAR, observations VARCHAR,
  commentairesintervenant VARCHAR, typeespece VARCHAR, statutespece VARCHAR, nepasconfondre VARCHAR,
  synonymeomnidia VARCHAR, teraomnidia VARCHAR, aspectpopulation VARCHAR, floraison VARCHAR, legendephoto VARCHAR,
  codemacrophyte VARCHAR
);
CREATE TABLE reseaux (
  codereseau INTEGER, libelle VARCHAR, mnemonique VARCHAR, finalite VARCHAR, dce VARCHAR, commentaire VARCHAR,
  codesandre VARCHAR, aediter VARCHAR, codegestionnaire INTEGER, jobexecutionid BIGINT, loginmaj VARCHAR,
  datemaj TIMESTAMP
);
-- the SANDRE import writes networks without a code: they take the next one, as the other creations do
CREATE FUNCTION next_codereseau() RETURNS TRIGGER AS $$
BEGIN
  NEW.codereseau := (SELECT coalesce(max(codereseau), 0) + 1 FROM reseaux);
  RETURN NEW;
END $$ LANGUAGE plpgsql;
CREATE TRIGGER reseaux_codereseau BEFORE INSERT ON reseaux FOR EACH ROW WHEN (NEW.codereseau IS NULL)
  EXECUTE FUNCTION next_codereseau();
CREATE TABLE intervenants (
  codeintervenant INTEGER, nom VARCHAR, siret VARCHAR, codesandre VARCHAR, datecreation TIMESTAMP, statut VARCHAR,
  datemiseajour TIMESTAMP, auteur VARCHAR, mnemonique VARCHAR, boitepostale VARCHAR, complementadresse VARCHAR,
  rue VARCHAR, lieudit VARCHAR, ville VARCHAR, departement VARCHAR, commentaire VARCHAR, domaines INTEGER,
  email VARCHAR, telephone VARCHAR, telephone2 VARCHAR, fax VARCHAR, portable VARCHAR, codecommune VARCHAR,
  codecedex DOUBLE PRECISION, autrereference VARCHAR, datedebutactivite TIMESTAMP, datefinactivite TIMESTAMP,
  representantlegal BIGINT, refusnewsletterdate TIMESTAMP, refusnewsletterlogin VARCHAR, identifiantinterne VARCHAR,
  cedex VARCHAR, typestructure BIGINT, codepostal VARCHAR, jobexecutionid BIGINT, loginmaj VARCHAR,
  datemaj TIMESTAMP, codepays VARCHAR, x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection BIGINT,
  codegestionnaire INTEGER, horairespublic VARCHAR, horaires VARCHAR
);
CREATE TABLE intervenants_codifications (
  codeintervenant BIGINT, datedebut TIMESTAMP, datefin TIMESTAMP, typecodification BIGINT, codification VARCHAR
);
CREATE TABLE contacts (
  codecontact INTEGER, nom VARCHAR, adresse VARCHAR, codepostal VARCHAR, codecommune VARCHAR, telephone VARCHAR,
  fax VARCHAR, comptebancaire VARCHAR, telbureau VARCHAR, telportable VARCHAR, email VARCHAR, raisonsocial VARCHAR,
  titre VARCHAR, telephone2 VARCHAR, commentaire VARCHAR, codecedex DOUBLE PRECISION, codegestionnaire INTEGER,
  datenaissance TIMESTAMP, fonction BIGINT, refusnewsletterdate TIMESTAMP, refusnewsletterlogin VARCHAR,
  cedex VARCHAR, complementadresse VARCHAR, civilite BIGINT, identifiant VARCHAR, codepays VARCHAR,
  x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection BIGINT
);
CREATE TABLE contacts_groupes (codegroupe INTEGER, nomgroupe VARCHAR, loginmaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE contacts_groupes_liens (codegroupe INTEGER, codecontact INTEGER);
